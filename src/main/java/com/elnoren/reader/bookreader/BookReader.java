package com.elnoren.reader.bookreader;

import android.content.Context;
import android.util.SparseIntArray;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.document.PageInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;

/**
 * The state of the book open in the reader, shared by the reader screen with its page loader,
 * bars, popups and note managers: which book (ssid, type, path), whose (userName, hasUser), the
 * page position (currentPageInfo, startPage, totalPages, loadState), the screen size, the
 * settings and the page engine.
 */
public class BookReader {
	/** The MuPDF document of an open PDF (bookType 100), or null. */
	public static MuPDFCore muPdfCore;

	/** The reader settings; readSetting, readSettings and pageSettings are the same object. */
	public ReaderPrefs prefs;
	public ReaderPrefs readSetting;
	public ReaderPrefs readSettings;
	public ReaderPrefs pageSettings;

	public ReaderBridge readerBridge;

	public BookmarkDao bookmarkDao;

	public String ssid;
	public String bookTitle;
	public String bookPath;
	/** Folder of the book's own files (catalog, notes) when it has one, or null. */
	public String bookDirPath;
	/** Folder of the reader's cached page data and notes. */
	public File cacheDir;
	public int bookType = -1;
	public int documentType = -1;
	/** 1 when the book is read online from the path server. */
	public int sourceMode;
	public PathResponse pathResponse;
	/** Pages per page type (1..6: cover, front matter, ...) of a PDG book; 0 for a type it lacks. */
	public SparseIntArray pageCounts = new SparseIntArray();

	public String userName;
	/** Whether a user is logged in, so notes can be synced to the cloud. */
	public boolean hasUser;
	public String cloudServer;

	public PageInfo currentPageInfo = new PageInfo();
	public int startPage = 1;
	public int totalPages;
	/**
	 * Paging state of a reflowed book: 0 not yet paged, 1 all pages counted (totalPages is known),
	 * 2 paging still running.
	 */
	public int loadState;

	/** Whether the notes are hidden on the pages. */
	public boolean noteHidden;

	public int screenWidth;
	public int screenHeight;

	private HttpClient request;

	public BookReader(Context context) {
		prefs = new ReaderPrefs(context);
		readSetting = prefs;
		readSettings = prefs;
		pageSettings = prefs;
		bookmarkDao = new BookmarkDao(context);
	}

	/** EPUB, text and PDZX books are laid out by the engine into pages (no fixed page images). */
	public boolean isReflowBook() {
		return bookType == Book.Book_Type_Epub || bookType == Book.Book_Type_Txt
				|| bookType == Book.Book_Type_Pdzx;
	}

	/** PDF books and fixed page images, whose notes are PDF notes. */
	public boolean isPdfLike() {
		return bookType == 51 || bookType == Book.Book_Type_Pdf || bookType == 100;
	}

	public boolean isNoteHidden() {
		return noteHidden;
	}

	/** The HTTP client of the reader's downloads. */
	public synchronized HttpClient getRequest() {
		if (request == null) {
			request = new DefaultHttpClient();
		}
		return request;
	}

	/**
	 * Whether the page has a bookmark: the top bar asks it each time it is shown or restyled, to
	 * pick its bookmark icon ("added" or "add"), so it adds nothing.
	 */
	public boolean addBookmark(PageInfo page) {
		return bookmarkDao.existsPageBookmark(ssid, page.pageType, page.pageNo);
	}

	/** Stores the current position as the book's untitled bookmark row (last position). */
	public void saveProgress() {
		if (ssid == null || currentPageInfo == null) {
			return;
		}
		String record = currentPageInfo.bookPagesInfo != null ? currentPageInfo.bookPagesInfo.getRecord() : null;
		bookmarkDao.saveBookmark(ssid, currentPageInfo.pageType, currentPageInfo.pageNo, 0, null, record);
	}
}
