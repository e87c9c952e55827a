package com.elnoren.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Constants of the reader and bookshelf part: storage folders on the external storage, the book
 * provider's URIs (served by BooksProviderMgr and its models), the reader's intents and the
 * settings that the HTTP and download services read. The non-final fields are set at runtime.
 */
public class AppConstants {

	/** Package of the app (the manifest package, under which its components are declared). */
	public static final String PACKAGE_NAME = "com.elnoren.mobile";

	public static final int APP_CODE = com.elnoren.mobile.BuildConfig.VERSION_CODE;

	public static final String APP_VERSION = com.elnoren.mobile.BuildConfig.VERSION_NAME;

	public static final String USER_AGENT = "ssreader/" + APP_VERSION + " (Android)";

	public static String userAgent = USER_AGENT;

	// ---- storage ----

	public static String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** Root folder of the app on the external storage. */
	public static final String ROOT_PATH = storagePath + File.separator + "elnoren" + File.separator + "chaoxingmobile";

	public static final File ROOT_DIR = new File(ROOT_PATH);

	public static final String BASE_DIR = ROOT_PATH;

	/** Folder of the reader's data (user folders, books). */
	public static final File HOME_FOLDER = new File(storagePath, "ssreader");

	public static final File DATA_DIR = new File(HOME_FOLDER, "data");

	public static final File BOOKS_DIR = new File(HOME_FOLDER, "books");

	public static final File BOOK_ROOT_DIR = BOOKS_DIR;

	public static final File BOOK_FOLDER = BOOKS_DIR;

	public static final File tempBookDir = new File(HOME_FOLDER, "temp");

	public static final File AUDIO_FOLDER = new File(ROOT_DIR, "audio");

	public static final String USER_ROOT_DIR = HOME_FOLDER.getAbsolutePath() + File.separator + "Users";

	/** Whether user_data.db is kept in the public folder rather than in the current user's folder. */
	public static boolean usePublicDir = false;

	// ---- book provider ----

	public static final String AUTHORITY = PACKAGE_NAME + ".bookshelf.provider";

	public static final String PROVIDER_AUTHORITY = AUTHORITY;

	public static final Uri BOOKS_URI = Uri.parse("content://" + AUTHORITY + "/books");

	public static final Uri BOOK_ID_URI = Uri.parse("content://" + AUTHORITY + "/book");

	public static final Uri BOOK_PATH_URI = Uri.parse("content://" + AUTHORITY + "/bookpath");

	public static final Uri BOOK_MD5_URI = Uri.parse("content://" + AUTHORITY + "/book/md5");

	public static final Uri SHELF_URI = Uri.parse("content://" + PROVIDER_AUTHORITY + "/shelf/simple/books");

	public static final Uri SHELF_ITEM_URI = Uri.parse("content://" + PROVIDER_AUTHORITY + "/shelf/simple/book");

	public static final Uri SHELF_BOOK_URI = Uri.parse("content://" + PROVIDER_AUTHORITY + "/shelf/books");

	public static final Uri SHELF_BOOK_ITEM_URI = Uri.parse("content://" + PROVIDER_AUTHORITY + "/shelf/book");

	public static final Uri CLASSIFYS_WITH_TYPE_URI = Uri.parse("content://" + AUTHORITY + "/classifys");

	// ---- reader and services ----

	/** The reader screen, com.elnoren.widget.ReaderEx4Phone, answers this action. */
	public static final String ACTION_READ_BOOK = "com.elnoren.widget.ReaderEx";

	public static final String READER_ACTION = ACTION_READ_BOOK;

	public static final String OPEN_READER_ACTION = ACTION_READ_BOOK;

	public static final String READER_CLASS = "com.elnoren.widget.ReaderEx4Phone";

	public static final String BOOK_INFO_ACTION = PACKAGE_NAME + ".action.BOOK_INFO";

	public static final String ACTIVITY_ACTION = PACKAGE_NAME + ".action.DOWNLOAD_CENTER";

	public static final String DOWNLOAD_SERVICE_ACTION = PACKAGE_NAME + ".action.BOOK_DOWNLOAD_SERVICE";

	public static final String RSS_DOWNLOAD_SERVICE = "com.elnoren.mobile.rss.RssDownloadService";

	public static String httpAsyncServiceAction = PACKAGE_NAME + ".action.HTTP_ASYNC_SERVICE";

	/** Suffix of the update check URL, after the update_url string resource. */
	public static String updateUrlSuffix = "/update.xml";

	public static boolean statEnabled = false;

	/** Credentials for HTTP authentication of the async service; null when none. */
	public static String username;

	public static String password;

	/** Credentials of the OPDS library a book is downloaded from. */
	public static String opdsUsername;

	public static String opdsPassword;
}
