package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.document.Book;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.WebAppJsonParser;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.util.BookFileUtils;
import com.elnoren.widget.ReaderEx4Phone;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读电子书
 */
@ApiInfo(name = "CLIENT_READ_BOOK")
public class BookReadExecutor extends ProtocalBaseExecutor {

	public BookReadExecutor(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void handleCall(final String param) {
		// A call within 100 ms of lastClickTime is retried after 100 ms instead of running now.
		// The retry passes through the same check, so it can be pushed back again.
		if ((System.currentTimeMillis() - lastClickTime) < 100) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					handleCall(param);
				}
			}, 100);
			return;
		}
		openBook(param);
	}

	public boolean openBook(String param) {
		Book book = WebAppJsonParser.parseBook(param);
		// A null book or a negative book type returns false without touching pendingBookSsid.
		if (book != null && book.getBookType() >= 0) {
			WebAppViewerFragment.pendingBookSsid = null; // a book downloading for an earlier tap no longer opens when it ends
			// -1 means the page gave no page number; a param that fails to parse as JSON keeps
			// both at -1.
			int startPage = -1, lastPage = -1;
			try {
				JSONObject jsonObject = new JSONObject(param);
				startPage = jsonObject.optInt("startPage", -1);
				lastPage = jsonObject.optInt("lastPage", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
				book.bookProtocol = resolveProtocol(book.bookProtocol);
				// With neither page given, the book opens through the three-argument overload at
				// 0, 0. Otherwise the start page is passed as well, and a missing one stays -1.
				if (startPage == -1 && lastPage == -1) {
					openBookProtocol(book.bookProtocol, 0, 0);
				} else {
					openBookProtocol(book.bookProtocol, 0, lastPage, startPage);
				}
				return true;
			} else if (!TextUtils.isEmpty(book.bookProtocol) && StringUtils3.isUrl(book.bookProtocol)) {
				book.bookProtocol = resolveProtocol(book.bookProtocol);
				book.pdzUrl = book.bookProtocol;
				// bookType indexes Book.exts, so a type past its end returns false before any file
				// name is built.
				if (book.bookType >= Book.exts.length) {
					return false;
				}
				File cacheDir = activity.getExternalCacheDir();
				File file = new File(cacheDir, book.ssid + Book.exts[book.bookType]);
				// Canonical paths resolve any .. segments in the ssid, so a name that would land
				// outside the cache directory returns false. The added trailing separator stops a
				// sibling such as cache2 from matching cache.
				if (!isInDirectory(cacheDir, file)) {
					return false;
				}
				if (file.exists()) {
					// Types 6 through 11 open through BookFileUtils with their extension, and
					// nothing opens if that extension is empty. Every other type opens in
					// ReaderEx4Phone.
					if (book.bookType >= 6 && book.bookType <= 11) {
						String ext = BookFileUtils.getExtension(book.bookType);
						if (!StringUtils3.isEmpty(ext)) {
							BookFileUtils.openBookFile(activity, file, ext);
						}
					} else {
						Intent intent = new Intent(activity, ReaderEx4Phone.class);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.fromFile(file));
						activity.startActivity(intent);
					}
				} else {
					bookStore.save(book);
					webClient.showLoading();
					WebAppViewerFragment.pendingBookSsid = book.ssid;
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private static boolean isInDirectory(File dir, File file) {
		try {
			// getExternalCacheDir returns null when external storage is unavailable; the check
			// then compares against the canonical path of the current directory.
			File base = dir != null ? dir : new File("");
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
