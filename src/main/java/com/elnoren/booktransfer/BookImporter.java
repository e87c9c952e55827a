/*
 * Turns a received book file or folder into a Book record and stores it on the shelf. importBook
 * hands the file to openBook, which picks a parser by the numeric book type. Types 0 and 5 read
 * metadata through BookMetaReader, type 1 takes EPUB metadata and saves the cover, types 2 and 4
 * keep only the file name, and type 3 reads a folder of .pdg pages. When parsing yields nothing,
 * the incoming Book itself is stored; either way it ends with the incoming ssid, and a classify is
 * kept only when the classify DAO knows it. The record is inserted when its ssid is new to the
 * shelf and updated otherwise.
 */
package com.elnoren.booktransfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.dao.BookDao;
import com.elnoren.dao.ClassifyDao2;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.BookFileUtils;
import com.elnoren.util.BookInfoReader;
import com.elnoren.util.BookXmlHandler;
import com.elnoren.util.EpubParser;
import com.elnoren.bookshelf.util.BitmapUtils;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;
import com.gartetor.util.HashUtils;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BookImporter {

	private Context context;

	@Inject
	private ClassifyDao2 classifyDao;
	@Inject
	private BookDao bookDao;
	@Inject
	private ShelfDao shelfDao;
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	private EpubParser epubParser;
	/**
	 * Set by importBook and read by openBook's EPUB branch for the ssid, so a direct call to
	 * openBook needs it set beforehand.
	 */
	private Book sourceBook;
	private Book resultBook;
	/**
	 * Replaced with a new reader on every type 0 or type 5 parse.
	 */
	private BookMetaReader metaReader = null;

	@Inject
	public BookImporter(Context context) {
		super();
		this.context = context;
	}


	public void importBook(Book sourceBook, File sourceFile) {
		this.sourceBook = sourceBook;
		// printExceptionMsg is false, so a failed parse here never shows a toast.
		resultBook = openBook(sourceFile, sourceBook.bookType, false);
		// Fallback: the incoming Book itself becomes the stored record, keeping its own path and
		// type.
		if (resultBook == null) {
			resultBook = this.sourceBook;
			if (resultBook.classify != null && classifyDao.isExist(resultBook.classify)) {
				// 当导入的图书含有分类信息且已存在，默认分类信息有效
			}else{
				// 当将要导入的图书不含有分类信息或分类不存在时，清空分类信息
				resultBook.setClassify(null);
			}
		}else{
			// The parsed record takes the incoming ssid through both the setter and the field, so
			// the shelf lookup below uses that id.
			resultBook.setSsid(this.sourceBook.ssid);
			resultBook.ssid = this.sourceBook.ssid;
			// The source book's classify is tested, checked and kept.
			if (this.sourceBook.classify != null && classifyDao.isExist(this.sourceBook.classify)) {
				// 当导入的图书含有分类信息且已存在，默认分类信息有效
				resultBook.classify = this.sourceBook.classify;
			}else{
				// 当将要导入的图书不含有分类信息或分类不存在时，清空分类信息
				resultBook.setClassify(null);
			}
		}
		// ssid is the key: a new one inserts a shelf entry, while a known one updates the existing
		// book record.
		if(!shelfDao.isExist(resultBook.getSsid())){
			shelfDao.insert(resultBook);
		}else{
			bookDao.update(resultBook);
		}
	}

	/**
	 * Returns null when the type is not 0 to 5 or the chosen parser fails; printExceptionMsg only
	 * adds a toast for a failed type 0 file.
	 */
	public Book openBook(File sourceFile, int bookType, boolean printExceptionMsg) {
		Book importBook = null;
		Bitmap image = null;
		if (bookType == 0) {
			importBook = parseEncryptedBook(sourceFile);
			if (importBook != null) {

			} else {
				if (printExceptionMsg) {
					Toast.makeText(context, "can not open " + sourceFile.getName(), Toast.LENGTH_SHORT).show();
				}
				return null;
			}
		} else if (bookType == 1) {
			this.epubParser = EpubParser.getInstance(context);
			Book epubBook = epubParser.getBookInfo(sourceFile.getAbsolutePath(), "com/elnoren/document/Book");
			importBook = copyEpubBook(epubBook, sourceFile);
			if (epubBook.coverData != null) {
				image = decodeCover(epubBook.coverData);
			}
			// The cover is saved only when the EPUB has cover bytes that decode to a bitmap; it is
			// written as Cover.jpg into the directory getBookDir gives once the ssid is set.
			if (image != null) {
				importBook.setSsid(sourceBook.ssid);
				importBook.ssid = sourceBook.ssid;
				BitmapUtils.saveBitmap(BookFileUtils.getBookDir(importBook), "Cover.jpg", image);
			}
		} else if (bookType == 3) {
			importBook = parseDirectory(sourceFile);

		} else if (bookType == 2) {
			importBook = parsePlainFile(sourceFile);
		} else if (bookType == 4) {
			importBook = parseOtherFile(sourceFile);
		} else if (bookType == 5) {
			importBook = parseSecureBook(sourceFile);
		}
		return importBook;
	}


	private Book parseDirectory(File bookDir) {
		File infoFile;
		Book book = null;
		// Returns null unless the path is an existing directory.
		if (bookDir.exists() && bookDir.isDirectory()) {
			infoFile = new File(bookDir.getAbsolutePath() + File.separator + "bookinfo.dat");
		} else {
			return null;
		}
		// Without bookinfo.dat the folder name supplies the data: "History_12345678" gives title
		// "History" and ssid "12345678". "Notes_ab" keeps title "Notes" but takes a path hash
		// because "ab" is under four characters. A name without an underscore becomes the whole
		// title, with a path hash.
		if (!infoFile.exists()) {
			String name = bookDir.getName();
			int index = name.indexOf('_');
			if (index == -1) {
				book = new Book();
				book.setBookPath(bookDir.getAbsolutePath());
				book.setBookType(3);
				book.setTitle(name);
				book.setSsid(HashUtils.getHash(bookDir.getAbsolutePath()));
				book.setCompleted(1);
			} else {
				String title = name.substring(0, index);
				String hash = name.substring(index + 1, name.length());
				if (hash == null || hash.length() < 4) {
					hash = HashUtils.getHash(bookDir.getAbsolutePath());
				}
				book = new Book();
				book.setSsid(hash);
				book.setTitle(title);
				book.setBookPath(bookDir.getAbsolutePath());
				book.setBookType(3);
				book.setCompleted(1);
			}
			// Page count is the number of .pdg files in the folder; the bookinfo.dat branch reads
			// it from the file instead.
			book.setPageNum(countPdgPages(bookDir));
			return book;
		}
		try {
			book = new Book();
			BookInfoReader reader = new BookInfoReader(infoFile.getAbsolutePath());
			// Values come from the General Information section, under the keys for title, author,
			// page count, SS number and publish date.
			String title = reader.getValue("General Information", "书名");
			String author = reader.getValue("General Information", "作者");
			String pageCount = reader.getValue("General Information", "页数");
			String hash = reader.getValue("General Information", "SS号");
			String publishDate = reader.getValue("General Information", "出版日期");
			// A missing SS number, or one under four characters after trimming, falls back to a
			// hash of the folder path; a valid one is stored untrimmed.
			if (hash == null || hash.trim().length() < 4) {
				hash = HashUtils.getHash(bookDir.getAbsolutePath());
			}
			book.setSsid(hash);
			book.setTitle(title);
			book.setAuthor(author);
			book.setPublishdate(publishDate);
			if (pageCount != null && !pageCount.trim().equals("")) {
				// A non numeric page count is ignored and leaves the page number unset.
				try {
					book.setPageNum(Integer.parseInt(pageCount.trim()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			book.setBookPath(bookDir.getAbsolutePath());
			book.setBookType(3);
			book.setCompleted(1);
		} catch (IOException e) {
			e.printStackTrace();
			book = null;
		}
		return book;
	}

	private Book parseSecureBook(File sourceFile) {
		Book book = null;
		metaReader = new BookMetaReader();
		metaReader.setUniqueId(uniqueId);
		book = metaReader.readMetaDataEx(sourceFile.getAbsolutePath());
		if (book != null) {
			book.setBookType(5);
			book.setBookPath(sourceFile.getAbsolutePath());
			book.setCompleted(1);
		}
		return book;
	}

	/**
	 * The full file name, extension included, becomes the title; no file content is read.
	 */
	private Book parsePlainFile(File sourceFile) {
		Book book = new Book();
		String name = sourceFile.getName();
		book.setBookPath(sourceFile.getAbsolutePath());
		book.setBookType(2);
		book.setTitle(name);
		book.setCompleted(1);
		return book;
	}

	private Book parseOtherFile(File sourceFile) {
		// 增加对其它文件格式的支持
		Book book = new Book();
		String name = sourceFile.getName();
		book.setBookPath(sourceFile.getAbsolutePath());
		book.setBookType(4);
		book.setTitle(name);
		book.setCompleted(1);
		return book;
	}

	/**
	 * Identical to parseSecureBook, except that the record is typed 0.
	 */
	private Book parseEncryptedBook(File sourceFile) {
		Book book = null;
		metaReader = new BookMetaReader();
		metaReader.setUniqueId(uniqueId);
		book = metaReader.readMetaDataEx(sourceFile.getAbsolutePath());
		if (book != null) {
			book.setBookType(0);
			book.setBookPath(sourceFile.getAbsolutePath());
			book.setCompleted(1);
		}
		return book;
	}

	/**
	 * Copies only title, author, subject, publisher and publish date; openBook handles the ssid
	 * and the cover.
	 */
	private Book copyEpubBook(Book source, File sourceFile) {
		Book book = new Book();
		copyMetadata(book, source);
		book.setBookType(1);
		book.setBookPath(sourceFile.getAbsolutePath());
		book.setCompleted(1);
		return book;
	}

	private void copyMetadata(Book target, Book source) {
		target.setTitle(source.title);
		target.setAuthor(source.author);
		target.setSubject(source.subject);
		target.setPublisher(source.publisher);
		target.setPublishdate(source.publishdate);
	}


	class BookMetaReader {
		private PdgParserEx pdgParser = new PdgParserEx();
		private pdzParser pdzReader = new pdzParser();
		private String uniqueId;
		private int bookType;

		public BookMetaReader() {

		}

		public void setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
		}

		/**
		 * Picks the parser by the type the PDG parser reports: 1 uses the PDG parser and 2 the PDZ
		 * reader. Other types load no certificate, and true is returned in every case.
		 */
		public boolean loadCertificate(String sourceFile) {

			bookType = this.pdgParser.getBookType(sourceFile);
			if (bookType == 1) {
				this.pdgParser.getCert(sourceFile, "0", this.uniqueId);
			} else if (bookType == 2) {
				this.pdzReader.getCert(sourceFile, "0", this.uniqueId);
			}
			return true;
		}

		/**
		 * Depends on bookType left by loadCertificate: type 1 reads from the PDG parser and any
		 * other value from the PDZ reader; any parse failure gives null.
		 */
		public Book readMetaData() {
			String metadata = null;
			if (bookType == 1) {
				metadata = this.pdgParser.getMetaData();
			} else {
				metadata = this.pdzReader.getMetaData();
			}
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				disableExternalEntities(reader);
				BookXmlHandler handler = new BookXmlHandler();
				reader.setContentHandler(handler);

				String xml = metadata;
				ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
				reader.parse(new InputSource(inputStream));

				Book book = new Book();
				book = handler.getBook();
				if (book != null) {
					return book;
				} else {
					return null;
				}

			} catch (Exception e) {
				return null;
			}
		}

		public Book readMetaDataEx(String path) {
			String metadata = this.pdgParser.getMetaDataEx(path);
			// Metadata shorter than four characters is rejected before any parsing.
			if (metadata == null || metadata.length() < 4) {
				return null;
			}
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				disableExternalEntities(reader);
				BookXmlHandler handler = new BookXmlHandler();
				reader.setContentHandler(handler);

				String xml = metadata;
				// The string is encoded with the platform default charset before SAX parses the
				// bytes.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
				reader.parse(new InputSource(inputStream));

				Book book = new Book();
				book = handler.getBook();
				if (book != null) {
					return book;
				} else {
					return null;
				}

			} catch (Exception e) {
				Log.v("Sys.out", "解析出错" + e.getMessage());
				return null;
			}
		}

		// 禁止解析外部实体；解析器不支持该特性时忽略
		private void disableExternalEntities(XMLReader reader) {
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (SAXException e) {
			}
			try {
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			}
		}
	}

	/**
	 * Counts only regular files whose names end in .pdg in any letter case; listFiles gives null
	 * for a non-directory or an I/O error, which counts as 0.
	 */
	private int countPdgPages(File pdgFolder) {
		File[] pdgFiles = pdgFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isFile()
						&& pathname.getAbsolutePath().toLowerCase(Locale.getDefault()).endsWith(".pdg");
			}
		});
		if (pdgFiles == null) {
			return 0;
		}
		return pdgFiles.length;
	}

	/**
	 * Decodes at full size into ARGB_8888; BitmapFactory returns null for bytes it cannot decode,
	 * and openBook then skips saving the cover.
	 */
	private Bitmap decodeCover(byte[] coverData) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		int len = coverData.length;
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeByteArray(coverData, 0, len, opts);

	}

}
