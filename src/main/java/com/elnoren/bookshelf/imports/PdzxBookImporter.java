/*
 * Installs a bundled .pdzx book from a raw resource into the shelf once, keyed by the fixed
 * bookId. importBook skips the work when the shelf already holds that id, unpacks the resource
 * into the book folder unless the .pdzx file is already there, builds a Book from its metadata,
 * records the file's MD5 and inserts the book. When no cover file exists yet, saveCover requests a
 * certificate for the file, uses its book key to write a temporary EPUB, saves that EPUB's cover
 * as Cover.jpg in the book folder and deletes the temporary file.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnoren.bookshelf.util.BitmapUtils;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.document.bookCert;
import com.elnoren.util.AppConstants;
import com.elnoren.util.BookCertHandler;
import com.elnoren.util.BookFileUtils;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.Md5Utils;
import com.gartetor.util.StringUtils3;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import roboguice.RoboGuice;

public class PdzxBookImporter {

	@Inject
	private ShelfDao shelfDao;
	private Context context;
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	private String bookId = "99036245";

	public PdzxBookImporter(Context context) {
		this.context = context;
		// Fills the @Inject fields; shelfDao and uniqueId stay null until this runs, so it must
		// happen before any importBook call.
		RoboGuice.getInjector(context).injectMembersWithoutViews(this);
	}

	public void importBook(int raw) {
		// Makes repeated calls return at once and keeps a second shelf row for the same id from
		// being inserted.
		if (shelfDao.isExist(bookId)) {
			return;
		}
		boolean success = extractRawBook(raw);
		if (success) {
			File pdzx = BookFileUtils.getBookFile(AppConstants.BOOK_FOLDER, bookId, 5);
			if (pdzx.exists()) {
				Book book = createBook(pdzx);
				try {
					String md5 = Md5Utils.getFileMd5(pdzx);
					book.md5 = md5;
				} catch (Exception e) {
					e.printStackTrace();
				}
				File coverFile = BookFileUtils.getCoverFile(bookId);
				if (!coverFile.exists()) {
					saveCover(book, pdzx);
				}
				if (book != null) {
					shelfDao.insert(book);
				}
			}
		}
	}

	private void saveCover(Book book, File pdzx) {
		// Yields null when no certificate with a book key could be obtained, and then no cover is
		// written.
		String epubPath = extractEpub(pdzx.getAbsolutePath());
		if (epubPath != null) {
			EpubParser parser = EpubParser.getInstance(context);
			com.elnoren.document.Book epubBook = parser.getBookInfo(epubPath, "com/elnoren/document/Book");
			Bitmap cover = null;
			if (epubBook.coverData != null) {
				cover = decodeCover(epubBook.coverData);
			}
			if (cover != null) {
				File coverPath = BookFileUtils.getBookFolder(book);
				BitmapUtils.saveBitmap(coverPath, "Cover.jpg", cover);
			}

			File f = new File(epubPath);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	private boolean extractRawBook(int raw) {
		File bookFolder = new File(AppConstants.BOOK_FOLDER, bookId);
		if (!bookFolder.exists()) {
			bookFolder.mkdirs();
		}

		File pdzx = new File(bookFolder, bookId+".pdzx");
		// An existing file counts as success, so the resource is unpacked only while the .pdzx
		// file is absent.
		if (!pdzx.exists()) {
			InputStream in = context.getResources().openRawResource(raw);
			String dest = bookFolder.getAbsolutePath();
			return ActivityUtils.extract(in, dest);
		} else {
			return true;
		}
	}

	private Book createBook(File pdzx) {
		BookMetaParser par = new BookMetaParser();
		Book book = par.parseMetaDataEx(pdzx.getAbsolutePath());
		if (book != null) {
			book.setBookType(5);
			book.setBookPath(pdzx.getAbsolutePath());
			book.setCompleted(1);
			book.book_source = 2;
			// Points at the same Cover.jpg name that saveCover writes into the book's folder.
			book.setCover(pdzx.getParent() + "/Cover.jpg");
		}

		return book;
	}

	private Bitmap decodeCover(byte[] thumbnailData) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int len = thumbnailData.length;
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// BitmapFactory returns null for bytes it cannot decode, and saveCover then writes no
		// cover.
		return BitmapFactory.decodeByteArray(thumbnailData, 0, len, options);

	}

	private bookCert fetchBookCert(PdgParserEx parser, String source) {
		String bookInfo = requestCertXml(parser, source);
		if (bookInfo == null) {
			return null;
		}
		bookCert cert;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxparser = factory.newSAXParser();
			XMLReader reader = saxparser.getXMLReader();
			BookCertHandler handler = new BookCertHandler();
			reader.setContentHandler(handler);
			InputSource is = new InputSource(new ByteArrayInputStream(bookInfo.getBytes()));
			reader.parse(is);
			cert = new bookCert();
			cert = handler.getCert();
		} catch (Exception e) {
			return null;
		}
		// A certificate counts only if it carries a non-empty book key, because extractEpub needs
		// that key to write the EPUB.
		if (cert != null && !StringUtils3.isEmpty(cert.getBookKey())) {
			return cert;
		}
		return null;

	}

	private String requestCertXml(PdgParserEx parser, String source) {
		int[] offset = { 0 }, len = { 0 };
		String xml = parser.getCert(source, "0", uniqueId);
		// An empty reply is treated the same as no reply.
		if (xml != null && xml.length() > 0) {
			return xml;
		}
		return null;
	}
	private String extractEpub(String source) {
		PdgParserEx parser = new PdgParserEx();
		bookCert cert = fetchBookCert(parser, source);
		if (cert != null) {
			String bookKey = cert.getBookKey();
			// One fixed temporary path is reused for every extraction, and any leftover file there
			// is deleted before writing.
			String destination = AppConstants.BOOK_FOLDER.toString()+"/pdzx_temp.epub";
			File f = new File(destination);
			if (f.exists()) {
				f.delete();
			}
			parser.getOutputFile(source, destination, bookKey);
			return destination;
		}
		return null;
	}
}
