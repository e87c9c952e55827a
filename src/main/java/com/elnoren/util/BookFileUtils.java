/*
 * Builds launch intents for books and other files, and works out where a book's file and cover sit
 * under a books folder. It also has standalone helpers for search keywords, network and
 * multi-touch checks, drawable tinting and a partial file digest. Book intents branch first on
 * Book.fromType and then on Book.bookType. Imported entries and local files are checked for
 * existence and give null when missing; office types go to a system viewer by MIME type, and the
 * rest use the app's own read action. Path helpers put each book in booksDir/ssid unless the Book
 * carries its own bookPath, and one-argument variants fill in AppConstants.BOOKS_DIR. No state is
 * kept between calls.
 */
package com.elnoren.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.core.util.DialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.document.Book;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 书籍文件、封面及打开方式相关的工具方法。
 */
public final class BookFileUtils extends ViewUtils {
	/**
	 * Tag for the log entries written when a book file is missing.
	 */
	private static final String logTag2 = "w";
	private static final String specialChars = "!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\";

	/**
	 * Uses the default books folder with freeFlag false, so a missing file is reported in a dialog
	 * on context.
	 */
	public static Intent createBookIntent(Context context, Book book) {
		return createBookIntentFromFile(AppConstants.BOOKS_DIR, context, book);
	}

	public static Intent createBookIntentFromFile(File booksDir,
			Context context, Book book) {
		return createBookIntentInternal(booksDir, false, context, book);
	}

	/**
	 * Lets the caller choose freeFlag: true suppresses the missing-file dialog and leaves only the
	 * log entry.
	 */
	public static Intent createBookIntentWithFlag(boolean freeFlag,
			Context context, Book book) {
		return createBookIntentInternal(AppConstants.BOOKS_DIR, freeFlag, context, book);
	}

	/**
	 * Returns an intent for the caller to start, or null when the book's file does not exist.
	 * fromType 1 has no file check, fromType 2 takes its path from extInfo, and every other
	 * fromType resolves the file through getBookFile(booksDir, book).
	 */
	public static Intent createBookIntentInternal(File booksDir,
			boolean freeFlag, Context context, Book book) {
		Intent intent = null;
		// fromType 1 entries go to the fixed reader component, and extInfo is passed through
		// unchanged under the key bookProtocal.
		if (book.fromType == 1) {
			intent = new Intent().setClassName(AppConstants.PACKAGE_NAME,
					AppConstants.READER_CLASS);
			intent.putExtra("bookProtocal", book.extInfo);
			intent.putExtra("bookInfo", book);
			return intent;
		}
		if (book.fromType == 2) {
			// A null extInfo is filled from bookPath, so this writes into the caller's Book and
			// later calls find the path in extInfo.
			if (book.extInfo == null) {
				book.extInfo = book.bookPath;
			}
			File bookfile = new File(book.extInfo);

			// Missing file: a dialog unless freeFlag is set, then a log entry, then null, so
			// callers must check the result before starting it.
			if (!bookfile.exists()) {
				if (!freeFlag) {
					DialogUtil.showTitledMessage(context, "错误", "文件不存在！");
				}
				Log.e(logTag2, bookfile.getAbsolutePath()
						+ " is not exist.");
				return null;
			}

			intent = new Intent().setAction(AppConstants.ACTION_READ_BOOK);
			intent.putExtra("ssid", book.ssid);
			intent.putExtra("fromType", 2);
			intent.putExtra("extInfo", book.extInfo);
			intent.putExtra("bookInfo", book);
			return intent;
		}
		// For other sources a non-empty bookPath wins; otherwise the file is booksDir/ssid/ssid
		// plus the type's extension.
		File bookfile = getBookFile(booksDir, book);
		if (!bookfile.exists()) {
			if (!freeFlag) {
				DialogUtil.showTitledMessage(context, "错误", "文件不存在！");
			}
			Log.e(logTag2, bookfile.getAbsolutePath()
					+ " is not exist.");
			return null;
		}
		if (book.bookType >= 6
				&& book.bookType <= 11) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String mimeType = getMimeType(book.bookType);
			intent.setDataAndType(Uri.fromFile(bookfile), mimeType);
		} else {
			// Remaining types use the app's read action, and fromType is sent as 0 for every
			// source other than 1 and 2.
			intent = new Intent()
					.setAction(AppConstants.ACTION_READ_BOOK);
			intent.putExtra("fromType", 0);
			intent.putExtra("ssid", book.ssid);
			intent.putExtra("bookInfo", book);

		}
		return intent;
	}

	/**
	 * Opens an office document (Book types 6 to 11) with the viewer the system has for its type, as
	 * createBookIntentInternal does for these types; ext is the file's extension with the dot, as
	 * getExtension gives it.
	 */
	public static void openBookFile(Activity activity, File file, String ext) {
		int type = -1;
		for (int i = 0; i < Book.exts.length; i++) {
			if (Book.exts[i].equalsIgnoreCase(ext)) {
				type = i;
				break;
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(type));
		// Started from the activity without FLAG_ACTIVITY_NEW_TASK. When no installed app accepts
		// the type, a toast takes the place of the exception.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showNoViewerTip(activity, ext);
		}
	}

	/** The tip shown when no app opens an office document; ext is the extension with the dot. */
	public static void showNoViewerTip(Context context, String ext) {
		// substring(1) drops the leading dot, so ".docx" shows as docx in the message, while an
		// empty ext throws StringIndexOutOfBoundsException. The recommendation text is appended in
		// parentheses.
		Toast.makeText(context, context.getString(com.elnoren.mobile.R.string.can_not_open_doc_tip, ext.substring(1))
				+ "(" + context.getString(com.elnoren.mobile.R.string.recommend_wps) + ")", Toast.LENGTH_LONG).show();
	}

	public static String getMimeType(int type) {
		String mimeType = "*/*";
		if (type < 0 || type >= Book.mimeType.length) {
			return mimeType;
		}
		mimeType = Book.mimeType[type];
		return mimeType;
	}

	/**
	 * A non-empty bookPath is returned as is and booksDir is ignored. Otherwise, for ssid 123 and
	 * extension .epub, the result is booksDir/123/123.epub.
	 */
	public static File getBookFile(File booksDir, Book bookInfo) {
		File retFile = null;
		if (StringUtil.isEmpty(bookInfo.bookPath)) {
			retFile = getBookFileWithExt(booksDir, bookInfo.ssid,
					bookInfo.getBookExt());
		} else {
			retFile = new File(bookInfo.bookPath);
		}
		return retFile;
	}

	/**
	 * Same layout as getBookFileWithExt, with the extension taken from Book.getBookExt(bookType).
	 */
	public static File getBookFileByType(File booksDir, String ssid, int bookType) {
		return new File(getChildFile(booksDir, ssid), ssid + Book.getBookExt(bookType));
	}

	public static File getBookFileWithExt(File booksDir, String ssid, String ext) {
		return new File(getChildFile(booksDir, ssid), ssid + ext);
	}

	public static File getDefaultBookFile(Book bookInfo) {
		return getBookFile(AppConstants.BOOKS_DIR, bookInfo);
	}

	public static File getDefaultCoverFile(Book bookInfo) {
		return getBookCoverFile(AppConstants.BOOKS_DIR, bookInfo);

	}

	/**
	 * Always booksDir/ssid/Cover.jpg with a capital C, and existence is not checked;
	 * getCoverFileByPath, by contrast, tries the lower-case name first.
	 */
	public static File getBookCoverFile(File booksDir, Book bookInfo) {
		return new File(getBookDir(booksDir, bookInfo), "Cover.jpg");
	}

	public static File getDefaultBookFileById(String ssid) {
		// Type 0 fixes the extension, so this finds a book only if it is stored under that type's
		// extension.
		return getBookFileByType(AppConstants.BOOKS_DIR, ssid, 0);
	}

	/*
	 * 在目录中查找封面文件，先找cover.jpg，再找Cover.jpg
	 */
	private static File findCoverFile(String absPath) {
		// Lower-case name first; on a case-insensitive file system both checks hit the same file.
		// Null when neither exists.
		File lower = new File(absPath, "cover.jpg");
		if (lower != null && lower.exists()) {
			return lower;
		}
		File upper = new File(absPath, "Cover.jpg");
		if (upper != null && upper.exists()) {
			return upper;
		}
		return null;
	}

	// 根据目录或文件路径查找封面文件
	public static File getCoverFileByPath(String netPath) {
		// A null or empty path gives null before any file access.
		if (netPath == null || netPath.length() <= 0) {
			return null;
		}
		File book = new File(netPath);
		// An existing directory is searched directly.
		if (book.isDirectory()) {// 是文件夹，需判断
			if (netPath == null) {
				return null;
			}
			return findCoverFile(netPath);
		}
		// 文件，则需要回退
		int exp = netPath.lastIndexOf("/");
		if (exp > -1) {
			netPath = netPath.substring(0, exp);
			if (netPath == null) {
				return null;
			}
			return findCoverFile(netPath);
		}
		return null;
	}

	/**
	 * Same path as getBookCoverFile, built from the ssid alone.
	 */
	public static File getCoverFileById(File booksDir, String ssid) {
		return new File(getChildFile(booksDir, ssid), "Cover.jpg");
	}

	public static File getBookDir(File booksDir, Book bookInfo) {
		return getChildFile(booksDir, bookInfo.ssid);
	}

	public static File getDefaultBookDir(Book bookInfo) {
		return getBookDir(AppConstants.BOOKS_DIR, bookInfo);
	}

	/**
	 * From here to getBookSaveDir the methods are aliases: one-argument forms use
	 * AppConstants.BOOKS_DIR, and both getBookFolder(ssid) and getBookSaveDir(ssid) give
	 * BOOKS_DIR/ssid.
	 */
	public static File getBookFile(Book bookInfo) {
		return getDefaultBookFile(bookInfo);
	}

	public static File getBookFile(File booksDir, String ssid, int bookType) {
		return getBookFileByType(booksDir, ssid, bookType);
	}

	public static File getCoverFile(Book bookInfo) {
		return getDefaultCoverFile(bookInfo);
	}

	public static File getCoverFile(String ssid) {
		return getCoverFileById(AppConstants.BOOKS_DIR, ssid);
	}

	/** The cover beside a book file or in a book folder, or null when there is none. */
	public static File getBookCoverFile(String bookPath) {
		return getCoverFileByPath(bookPath);
	}

	public static File getBookDir(Book bookInfo) {
		return getDefaultBookDir(bookInfo);
	}

	public static File getBookFolder(Book bookInfo) {
		return getDefaultBookDir(bookInfo);
	}

	public static File getBookFolder(String ssid) {
		return getDefaultChildFile(ssid);
	}

	/** Folder a downloaded or imported book with this ssid is saved in. */
	public static File getBookSaveDir(String ssid) {
		return getDefaultChildFile(ssid);
	}

	/** File extension (with the dot) of a book type. */
	public static String getExtension(int bookType) {
		return Book.getBookExt(bookType);
	}

	public static File getChildFile(File parentFile, String child) {
		return new File(parentFile, child);
	}

	public static File getDefaultChildFile(String child) {
		return getChildFile(AppConstants.BOOKS_DIR, child);
	}

	@SuppressWarnings("unused")
	private static Intent createIReaderIntent(File file, Context context) {
		// Asks the package manager which activities can view this file. If one with the expected
		// activity class name is among them, that class is pinned under a fixed package name;
		// otherwise null. Only the activity name is compared, not its package.
		PackageManager pm = context.getPackageManager();
		Intent openIntent = new Intent(Intent.ACTION_VIEW);
		openIntent.setData(Uri.parse("file:///" + file.getAbsolutePath()));
		List<ResolveInfo> list = pm.queryIntentActivities(openIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : list) {
			if (info.activityInfo.name.equals("com.chaozh.iReader.ui.activity.WelcomeActivity")) {
				openIntent.setComponent(new ComponentName("com.chaozh.iReaderFree",
						"com.chaozh.iReader.ui.activity.WelcomeActivity"));
				return openIntent;
			}
		}
		return null;
	}

	public static Intent createVideoIntent(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Sets FLAG_ACTIVITY_CLEAR_TOP but not FLAG_ACTIVITY_NEW_TASK, so it should be started
		// from an Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
		return intent;
	}

	/**
	 * Fixed MIME type, as in createPowerPointIntent. The file is not checked to exist, and the
	 * caller starts the intent.
	 */
	public static Intent createWordIntent(String filename) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filename)),
				"application/msword");
		return intent;
	}

	public static Intent createPowerPointIntent(String filename) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filename)),
				"application/vnd.ms-powerpoint");
		return intent;
	}

	public static String toSearchKeyword(String searchContext) {
		// Every listed punctuation mark, including full-width Chinese marks, becomes a space; the
		// text is then trimmed and each whitespace run becomes %. For example, "java, 编程" becomes
		// "java  编程", then "java%编程", and the return is "%java%编程%". Because % and _ are in the
		// replaced set, every % in the result is one added here.
		searchContext = searchContext.replaceAll("[!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\]", " ").trim().replaceAll("\\s+",
				"%");
		// Input made only of punctuation or spaces ends up empty and gives null, while null input
		// throws NullPointerException at replaceAll.
		if (StringUtil.isEmpty(searchContext)) {
			return null;
		}
		return "%" + searchContext + "%";
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// disconnected; otherwise both isConnected and the CONNECTED state are required.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getState() == NetworkInfo.State.CONNECTED;
	}

	public static boolean hasMultiTouch(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	public static Drawable applyBrightnessFilter(Drawable drawable) {
		// Android's 4x5 colour matrix, read row by row: red, green and blue keep their value and
		// get -50 from the fifth column, and alpha is untouched. A channel of 255 becomes 205, and
		// anything at or below 50 clamps to 0. The drawable is changed in place and returned for
		// chaining.
		drawable.setColorFilter(new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, -50, 0, 1, 0,
				0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 }));
		return drawable;
	}

	public static Drawable resetColorFilter(Drawable drawable) {
		// Identity matrix: each channel maps to itself with no offset, so the drawable looks
		// unfiltered, though a filter object stays set.
		drawable.setColorFilter(new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0,
				0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 }));
		return drawable;
	}

	public static String getFileMd5(File file) {
		MessageDigest digest = null;
		String value = null;
		try {
			FileInputStream in = new FileInputStream(file);
			digest = MessageDigest.getInstance("MD5");

			// Only the first 1024 bytes feed the digest: a 300-byte file is read whole, but a 5 MB
			// file only up to that limit. Files that share their first 1024 bytes therefore get
			// the same value.
			int readSize = (file.length() > 1024) ? 1024 : (int) file.length();
			byte[] buffer = new byte[readSize];
			in.read(buffer, 0, readSize);
			digest.update(buffer, 0, readSize);
			in.close();

			// Signum 1 keeps the 16 digest bytes positive and %032x restores leading zeros, giving
			// 32 lower-case hex characters.
			BigInteger bi = new BigInteger(1, digest.digest());
			value = String.format("%032x", bi);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return value;
	}

	public static void openFile(Context context, File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_NEW_TASK allows any Context. Unlike openBookFile,
		// ActivityNotFoundException is not caught here and reaches the caller.
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}

	public static boolean isActivityRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		if (manager != null) {
			// Looks at up to 100 running tasks and compares only each task's top activity against
			// the fully qualified className, so an activity lower in a task's stack does not
			// count.
			List<ActivityManager.RunningTaskInfo> taskinfos = manager.getRunningTasks(100);
			for (ActivityManager.RunningTaskInfo info : taskinfos) {
				ComponentName component = info.topActivity;
				if (component.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}
}
