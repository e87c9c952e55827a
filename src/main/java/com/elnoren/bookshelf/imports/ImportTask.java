/*
 * Imports user-selected files and folders into the book database as a background task.
 * doInBackground walks the collection and detects a numeric book type from the extension, or from
 * .pdg pages inside a folder. It then builds a Book for that type, inserts it or updates the
 * stored record, moves a temporary folder into the book folder and stores a cover. Each processed
 * entry is published as progress and passed to the TaskCallback, which also receives the pre- and
 * post-execution events. The collection and both DAOs must be set before execution, and folderPath
 * before importing type 5 files.
 */
package com.elnoren.bookshelf.imports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.bookshelf.util.BitmapUtils;
import com.elnoren.bookshelf.util.BookFileUtil;
import com.elnoren.bookshelf.util.IniReader;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.AppConstants;
import com.elnoren.util.BookFileUtils;
import com.elnoren.util.CoverFiles;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.gartetor.util.HashUtils;
import com.gartetor.util.Md5Utils;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;

public class ImportTask extends MyAsyncTask<Void, ImportFileInfo, Void> {
	private Context context;
	private TaskCallback callback;
	private Collection<ImportFileInfo> fileInfos;
	/**
	 * bookDao holds a ShelfDao and is used for the existence check and for inserts; shelfDao holds
	 * a BookDao and is used for updates.
	 */
	private ShelfDao bookDao;
	private BookDao shelfDao;
	private MuPDFCore pdfCore;
	private String folderPath;

	public ImportTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		importFiles(fileInfos);
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onPreExecute();
		}
	};

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onPostExecute(result);
		}
	};

	@Override
	protected void onProgressUpdate(ImportFileInfo... progress) {
		super.onProgressUpdate(progress);
		if (progress != null && progress.length > 0) {
			if (callback != null) {
				callback.onUpdateProgress(progress[0]);
			}
		}
	}

	/**
	 * 导入文件
	 */
	private void importFiles(Collection<ImportFileInfo> fileInfos) {
		// Entries with type -1 are skipped without any progress update; for every other entry
		// progress is published whether or not the import succeeded, and only a success marks the
		// entry imported.
		for (ImportFileInfo fileInfo : fileInfos) {
			int bookType = detectBookType(fileInfo);
			if (bookType > -1) {
				Book book = importBook(fileInfo, bookType);
				if (book != null) {
					fileInfo.setImported(true);
					publishProgress(fileInfo);
				} else { // 导入失败
					publishProgress(fileInfo);
				}
			}
		}
	}

	/**
	 * A parse failure returns null before any database or file work; existence is checked by ssid,
	 * so importing the same book again updates its record instead of adding a second one.
	 */
	public Book importBook(File bookFile, int bookType) {
		Book book = parseBook(bookFile, bookType);
		if (book != null && !bookDao.isExist(book.getSsid())) {
			bookDao.insert(book);
		} else if(book==null){
			return null;
		}else{
			shelfDao.update(book);
		}
		// 调整文件夹地址
		String folderName = HashUtils.hash(book.getBookPath());
		// The temporary folder is named by the hash of the book path; it is renamed to the book
		// folder only when that folder does not exist yet, so existing book data is left in place.
		File tmpBookFolder = new File(AppConstants.tempBookDir.getAbsolutePath()
				+ File.separator + folderName);
		Log.e("folder test", "tmpBookFolder"+tmpBookFolder);
		File targetFolder = BookFileUtil.getBookDir(book);
		if (!targetFolder.exists() && tmpBookFolder.exists()) {
			tmpBookFolder.renameTo(targetFolder);
		}
		if (bookType == 0)// 处理封面
		{
			// 检测是否存在Cover.jpg文件
			File imagefile = bookFile.getParentFile();
			// A Cover.jpg beside the book file is copied into the cover cache once; an existing
			// cache file is kept.
			File coverFile = new File(imagefile, "Cover.jpg");
			if (coverFile.exists()) {
				File cache = CoverFiles.getCoverCacheFile(book.ssid);
				File parentFile = cache.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdir();
				}
				if (!cache.exists()) {
					new ImportFileUtils().copyFile(coverFile, cache.getParentFile(), cache.getName());
				}
			}
		}
		return book;
	}

	/**
	 * Dispatches on the type code: 0 is a metadata parse, 1 is EPUB, 2 is a file whose cover comes
	 * from saveCoverFromPdf, 3 is a pdg folder, 4 is a note file and 5 is pdzx; any other code
	 * returns null.
	 */
	public Book parseBook(File bookFile, int bookType) {
		Book shelfBook = null;
		if (bookType == 0) {
			shelfBook = readPlainBook(bookFile);
			if (shelfBook == null) {
				return null;
			}
		} else if (bookType == 1) {
			// the native engines are loaded only for the formats that need them
			Book book = EpubParser.getInstance(context).getBookInfo(bookFile.getAbsolutePath(),
					"com/elnoren/document/Book");
			// An EPUB that yields neither a title nor cover data is treated as unreadable.
			if (book.title == null && book.coverData == null) {
				return null;
			}
			shelfBook = toShelfBook(book, bookFile);
			// A cover is written only when none exists in the book folder, so a later import keeps
			// the existing cover.
			if (!BookFileUtils.getCoverFile(shelfBook).exists()) {
				Bitmap bitmap = null;
				if(book.coverData != null){
					bitmap = BitmapUtils.decodeBitmap(book.coverData);
				}
				if (bitmap != null) {
					BitmapUtils.saveBitmap(BookFileUtils.getBookFolder(shelfBook),
							"Cover.jpg", bitmap);
				}
			}
		} else if (bookType == 3) {
			shelfBook = buildFolderBook(bookFile);
		} else if (bookType == 2) {
			shelfBook = buildFileBook(bookFile);
			BookFileUtil.saveCoverFromPdf(bookFile, shelfBook.ssid, context);
		} else if(bookType == 4){
			shelfBook = buildNoteBook(bookFile);
		}else if (bookType == 5) {
			shelfBook = buildPdzxBook(bookFile);
		}
		// 取得图书MD5
		if (shelfBook != null) {
			// If reading the MD5 fails, the error is printed, md5 stays unset and the book is
			// still returned.
			try {
				shelfBook.setMd5(Md5Utils.getFileMd5(bookFile));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return shelfBook;
	}

	/**
	 * Type 0 books depend entirely on BookMetaParser; a null result makes the import fail for that
	 * file.
	 */
	private Book readPlainBook(File bookFile) {
		Book book = new BookMetaParser().parseMetaDataEx(bookFile
				.getAbsolutePath());
		if (book != null) {
			book.setBookType(0);
			book.setBookPath(bookFile.getAbsolutePath());
			book.setCompleted(1);
		}
		return book;
	}

	/**
	 * Takes only title, author, subject, publisher and publish date from the parsed EPUB; the ssid
	 * is BookFileUtil.computeQuickMd5 of the file.
	 */
	private Book toShelfBook(Book book, File bookFile) {
		Book shelfBook = new Book();
		copyBookInfo(shelfBook, book);
		String ssid = BookFileUtil.computeQuickMd5(bookFile);
		shelfBook.setSsid(ssid);
		shelfBook.setSsid(shelfBook.getSsid());
		shelfBook.setBookType(1);
		shelfBook.setBookPath(bookFile.getAbsolutePath());
		shelfBook.setCompleted(1);
		return shelfBook;
	}
	/**
	 * A note book's title is its file name, and its ssid is the quick MD5 of the file.
	 */
	private Book buildNoteBook(File bookFile){
		Book shelfBook = new Book();
		String fileName = bookFile.getName();
		String ssid =  BookFileUtil.computeQuickMd5(bookFile);
		shelfBook.setSsid(ssid);
		shelfBook.setSsid(shelfBook.getSsid());
		shelfBook.setBookPath(bookFile.getAbsolutePath());
		shelfBook.setBookType(4);
		shelfBook.setTitle(fileName);
		shelfBook.setCompleted(1);
		return shelfBook;
	}
	@SuppressLint("DefaultLocale")
	private Book buildPdzxBook(File bookFile) {
		Book book = new BookMetaParser().parseMetaDataEx(bookFile
				.getAbsolutePath());
		if (book != null) {
			book.setBookType(5);
			book.setBookPath(bookFile.getAbsolutePath());
			book.setCompleted(1);
		}

		if (book == null) {
			return null;
		}

		String bookName = bookFile.getName();
		// The ssid is the file name up to the last ".pdzx", found case-insensitively; for example
		// "12345678.PDZX" gives "12345678", so the name must contain that suffix.
		int pos = bookName.toLowerCase().lastIndexOf(".pdzx");
		String ssid = bookName.substring(0, pos);

		File folder = BookFileUtils.getBookFolder(ssid);
		// When the file already lies in the folder that BookFileUtils derives for that ssid, the
		// name-based ssid replaces the parsed one, and book_source is set to 2 if the two ssids
		// match.
		if (bookFile.getParentFile().equals(folder)) {
			// Metadata parsing succeeded, so book is not null here.
			if (ssid.equals(book.ssid)) {
				book.book_source = 2;
			}
			book.setSsid(ssid);
		}

		// Without a cover, the pdzx is exported to an EPUB under folderPath and the cover is taken
		// from that EPUB.
		File target = BookFileUtils.getCoverFile(book);
		if (!target.exists()) {
			String epubPath = BookFileUtil.exportEpub(new PdgParserEx(), bookFile.getAbsolutePath(),
					folderPath);
			BookFileUtil.saveCoverFromEpub(epubPath, EpubParser.getInstance(context), book.ssid);
		}
		return book;
	}

	/**
	 * Builds a type 3 book from bookinfo.dat when that file exists, and otherwise from the folder
	 * name; a missing path or a plain file returns null.
	 */
	private Book buildFolderBook(File bookFile) {
		Book shelfBook = null;
		if (bookFile.exists() && bookFile.isDirectory()) {
			File infoFile = new File(bookFile.getAbsolutePath()
					+ File.separator + "bookinfo.dat");
			if (infoFile.exists()) {// 存在bookinfo.dat,读取文件
				try {
					shelfBook = new Book();
					IniReader iniReader = new IniReader(
							infoFile.getAbsolutePath());
					// All keys are read from the "General Information" section; any value may be
					// null and is stored as returned.
					String title = iniReader.getValue("General Information", "书名");
					String author = iniReader.getValue("General Information", "作者");
					String pageNumber = iniReader.getValue("General Information", "页数");
					String ssid = iniReader.getValue("General Information", "SS号");
					String pubdate = iniReader
							.getValue("General Information", "出版日期");
					// A missing ssid, or one shorter than 4 characters after trimming, is replaced
					// by the hash of the folder path.
					if (ssid == null || ssid.trim().length() < 4) {
						ssid = HashUtils.hash(bookFile.getAbsolutePath());
					}
					shelfBook.setSsid(ssid);
					shelfBook.setTitle(title);
					shelfBook.setAuthor(author);
					shelfBook.setPublishdate(pubdate);
					if (pageNumber != null && !pageNumber.trim().equals("")) {
						// A page count that is not numeric leaves the page count unset.
						try {
							shelfBook.setPageNum(Integer.parseInt(pageNumber));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					shelfBook.setBookPath(bookFile.getAbsolutePath());
					shelfBook.setBookType(3);
					shelfBook.setCompleted(1);
				} catch (IOException e) {
					e.printStackTrace();
					// An IO error while reading the info file drops the whole book, not just the
					// unread fields.
					shelfBook = null;
				}
			} else {
				String path = bookFile.getName();
				String name = "";
				String ssid = "";
				// A name of the form name_ssid is split at the first underscore; for example
				// "Calculus_10023456" gives the title "Calculus" and the ssid "10023456", while
				// "Calculus_12" falls back to the path hash.
				int splitPosition = path.indexOf('_');
				if (-1 == splitPosition) {// 文件夹中不存在_分隔符
					shelfBook = new Book();
					shelfBook.setBookPath(bookFile.getAbsolutePath());
					shelfBook.setBookType(3);
					shelfBook.setTitle(path);
					shelfBook.setSsid(HashUtils.hash(bookFile
							.getAbsolutePath()));
					shelfBook.setCompleted(1);
				} else {
					name = path.substring(0, splitPosition);
					ssid = path.substring(splitPosition + 1);
					if (ssid == null || ssid.length() < 4) {
						ssid = HashUtils.hash(bookFile.getAbsolutePath());
					}
					if (TextUtils.isEmpty(ssid)) {
						return null;
					}
					shelfBook = new Book();
					shelfBook.setSsid(ssid);
					shelfBook.setTitle(name);
					shelfBook.setBookPath(bookFile.getAbsolutePath());
					shelfBook.setBookType(3);
					shelfBook.setCompleted(1);
				}
				// Only the folder-name branch counts .pdg files for the page number; the
				// bookinfo.dat branch uses the stored value.
				int pageNum = this.countPdgFiles(bookFile);
				shelfBook.setPageNum(pageNum);
			}
		}
		return shelfBook;
	}

	private Book buildFileBook(File bookFile) {
		Book shelfBook = new Book();
		String path = bookFile.getName();
		// The ssid hashes the absolute path, so the same file found at another path becomes a
		// different book.
		String ssid = HashUtils.hash(bookFile.getAbsolutePath());
		shelfBook.setSsid(ssid);
		shelfBook.setBookPath(bookFile.getAbsolutePath());
		shelfBook.setBookType(2);
		shelfBook.setTitle(path);
		shelfBook.setCompleted(1);
		return shelfBook;
	}

	private void copyBookInfo(Book to, Book from) {
		to.setTitle(from.title);
		to.setAuthor(from.author);
		to.setSubject(from.subject);
		to.setPublisher(from.publisher);
		to.setPublishdate(from.publishdate);
	}

	/**
	 * 判断文件类型，不是文件夹类型的返回文件类型，文件夹类型只区别普通文件夹和pdg图书文件夹
	 * 如果是存在pdg文件的文件夹返回3，否则返回-1
	 */
	private int detectBookType(File file) {
		// Files pass their extension, dot included, to Book.getBookType (for example "a.epub"
		// gives ".epub"); a file without a dot and a folder without .pdg files both give -1.
		if (file.isFile()) {
			String fileName = file.getName();
			int pos = fileName.lastIndexOf('.');
			if (pos > -1) {// 取介质类型
				String mediaType = fileName.substring(pos);
				return Book.getBookType(mediaType);
			}
		} else { // 如果目录下有pdg文件，则此目录为文件夹图书
			if (hasPdgPages(file)) {
				return 3;
			}
		}
		return -1;
	}

	public boolean hasPdgPages(File folder) {
		return countPdgFiles(folder) > 0;
	}

	/**
	 * Counts only direct children that are files ending in .pdg, case-insensitively; listFiles
	 * returns null for a non-directory or an I/O error, and that counts as 0.
	 */
	private int countPdgFiles(File folder) {
		File[] files = folder.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				if (file.isFile()) {
					String path = file.getAbsolutePath();
					if (path.toLowerCase().endsWith(".pdg")) {
						return true;
					}
				}
				return false;
			}
		});
		return files == null ? 0 : files.length;
	}

	public void setBookDao(ShelfDao bookDao) {
		this.bookDao = bookDao;
	}
	
	public void setShelfDao(BookDao shelfDao) {
		this.shelfDao = shelfDao;
	}

	public void setFileInfos(Collection<ImportFileInfo> fileInfos) {
		this.fileInfos = fileInfos;
	}

	public TaskCallback getCallback() {
		return callback;
	}

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
}
