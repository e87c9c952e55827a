/*
 * Works out where a book's file and cover sit under a books folder, with each book in
 * booksDir/ssid and one-argument variants filling in AppConstants.BOOKS_DIR; it also builds search
 * keywords. Book files come from an explicit bookPath when one is set, otherwise from the ssid and
 * a fixed table mapping type to extension. Cover paths are always the capital-C Cover.jpg in the
 * book's folder and are not checked for existence.
 */
package com.elnoren.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.elnoren.core.util.StringUtil;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.document.Book;

import java.io.File;
import java.util.List;

/**
 * 书籍文件及封面文件路径相关的工具方法。
 */
public final class CoverFiles extends ViewUtils {
	private static final String logTag3 = "x";
	private static final String specialChars = "!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\";

	public static File getBookFile(File booksDir, Book bookInfo) {
		File bookFile;
		String bookPath = bookInfo.bookPath;
		// A blank bookPath, including one of only spaces, falls back to booksDir/ssid/ssid plus
		// the type's suffix; any other bookPath is used as is.
		if (bookPath == null || bookPath.trim().equals("")) {
			bookFile = getBookFileByType(booksDir, bookInfo.ssid, bookInfo.bookType);
		} else {
			bookFile = new File(bookInfo.bookPath);
		}
		return bookFile;
		
	}
	
	/**
	 * Same blank test as getBookFile: null or whitespace only.
	 */
	public static boolean isBlank(String bookPath) {
		if (bookPath == null || bookPath.trim().equals("")) return true;
		return false;
	}
	
	public static File getBookFileByType(File booksDir, String ssid, int bookType) {
		String suffix = "";
		// Type 4 and any type other than 0, 1, 2, 3 and 5 get no suffix, so the file is named by
		// the ssid alone. With ssid 123, type 1 gives booksDir/123/123.epub and type 4 gives
		// booksDir/123/123.
		switch (bookType) {
		case 0:
			suffix = ".pdz";
			break;
		case 1:
			suffix = ".epub";
			break;
		case 2:
			suffix = ".pdf";
			break;
		case 3:
			suffix = ".pdg";
			break;
		case 5:
			suffix = ".pdzx";
			break;
		}
		return new File(getChildFile(booksDir, ssid), ssid + suffix);
	}

	public static File getDefaultBookFile(Book bookInfo) {
		return getBookFile(AppConstants.BOOKS_DIR, bookInfo);
	}

	public static File getDefaultBookCoverFile(Book bookInfo) {
		return getBookCoverFile(AppConstants.BOOKS_DIR, bookInfo);

	}

	public static File getBookCoverFile(File booksDir, Book bookInfo) {
		return new File(getBookDir(booksDir, bookInfo), "Cover.jpg");
	}

	/**
	 * Type 0, so the result is BOOKS_DIR/ssid/ssid.pdz.
	 */
	public static File getDefaultBookFileById(String ssid) {
		return getBookFileByType(AppConstants.BOOKS_DIR, ssid, 0);
	}

	public static File getCoverFileById(File booksDir, String ssid) {
		return new File(getChildFile(booksDir, ssid), "Cover.jpg");
	}

	public static File getBookDir(File booksDir, Book bookInfo) {
		return getChildFile(booksDir, bookInfo.ssid);
	}

	public static File getDefaultBookDir(Book bookInfo) {
		return getBookDir(AppConstants.BOOKS_DIR, bookInfo);
	}

	public static File getCoverFile(String ssid) {
		return getCoverFileById(AppConstants.BOOKS_DIR, ssid);
	}

	public static File getCoverFile(Book bookInfo) {
		return getDefaultBookCoverFile(bookInfo);
	}

	/** Where the shelf keeps its copy of a book's cover (the file getCoverFile reads). */
	public static File getCoverCacheFile(String ssid) {
		return getCoverFileById(AppConstants.BOOKS_DIR, ssid);
	}

	public static File getChildFile(File parentFile, String child) {
		return new File(parentFile, child);
	}

	public static File getDefaultChildFile(String child) {
		return getChildFile(AppConstants.BOOKS_DIR, child);
	}

	private static Intent createIReaderIntent(File file, Context context) {
		// Returns a view intent pinned to a fixed component, but only when an activity with that
		// class name handles the file; otherwise null.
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

	public static String toSearchKeyword(String searchContext) {
		// Punctuation becomes spaces, the text is trimmed, whitespace runs become %, and the
		// result is wrapped in %. For example, "a.b" gives "%a%b%", and punctuation-only input
		// gives null.
		searchContext = searchContext.replaceAll("[!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\]", " ").trim().replaceAll("\\s+",
				"%");
		if (StringUtil.isEmpty(searchContext)) {
			return null;
		}
		return "%" + searchContext + "%";
	}

}
