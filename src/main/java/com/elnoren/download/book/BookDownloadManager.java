/*
 * Front end for the bound download service. Each book download picks a destination file, builds an
 * HTTP client and a book listener, and hands them to the service binder under the book's ssid. The
 * binder is stored only in onServiceConnected, so any call that uses service throws
 * NullPointerException until the connection is made. startDownload is a separate path: it runs a
 * FileDownloadTask directly, keeps running tasks in a map by id and broadcasts
 * DOWNLOAD_COMPLETE_ACTION when one finishes.
 */
package com.elnoren.download.book;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadAdapter;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.FileDownloadTask;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.constant.DownloadAction;
import com.elnoren.download.service.DownloadService;
import com.elnoren.mobile.projector.pptprojector.PptDownloadTask;
import com.elnoren.util.AppConstants;
import com.elnoren.util.BookFileUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class BookDownloadManager extends BaseServiceConnection {
	private DownloadService.DownloadBinder service;
	private Map<String, FileDownloadTask> tasks = new HashMap<String, FileDownloadTask>();
	
	@Override
	protected String getServiceAction() {
		return AppConstants.DOWNLOAD_SERVICE_ACTION;
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
		this.service = (DownloadService.DownloadBinder) service;
	}
	
	/**
	 * 下载图书
	 * @param book
	 * @param listener
	 */

	public void downloadBook(Book book, ShelfDao bookDao, DownloadListener listener, String token, String keyname,
							 String pwd) {		
		
		// The notification listener records the book on the shelf and posts notifications; the
		// caller's listener is passed to the service alongside it.
		BookNotificationListener bookListener = new BookNotificationListener(
				context, book,bookDao);
		// token becomes the client's User-Agent and keyname/pwd its credentials, which are set
		// only when both are non-null.
		service.downloadWithClient(book.ssid, book.pdzUrl,
				BookFileUtils.getDefaultBookFile(book).getAbsolutePath(),
				BookHttpClient.create(token, keyname, pwd),
				bookListener, listener);		
	}

	public void downloadBook(Book book, ShelfDao bookDao, DownloadListener listener) {
		// All nulls give a client with no User-Agent parameter and no credentials.
		downloadBook(book,bookDao,listener,null,null,null);
	}

	public void downloadToCache(Book book) {
		BookBroadcastListener bookListener = new BookBroadcastListener(
				context, book);
		// Saves to the external cache as ssid plus Book.exts[bookType], so bookType must be a
		// valid index into exts; the result is reported by broadcast.
		service.downloadWithClient(book.ssid, book.pdzUrl,
				new File(context.getExternalCacheDir(),
						book.ssid + Book.exts[book.bookType]).getAbsolutePath(),
				BookHttpClient.create(null, null, null), bookListener, null);
	}
	public void downloadPptPages(Book book,ArrayList<String> imgUrlList){
		
		PptDownloadTask bookListener = new PptDownloadTask(context,book,
				imgUrlList);
		// Uses the same cache path as downloadToCache, with a PptDownloadTask as the listener.
		service.downloadWithClient(book.ssid, book.pdzUrl,
				new File(context.getExternalCacheDir(),
						book.ssid + Book.exts[book.bookType]).getAbsolutePath(),
				BookHttpClient.create(null, null, null), bookListener, null);
	}
	/**
	 * 使用指定的HttpClient下载图书到默认路径
	 * @param book
	 * @param bookDao
	 * @param client
	 * @param listener
	 */
	public void downloadBookWithClient(Book book, ShelfDao bookDao, HttpClient client,
			DownloadListener listener) {
		BookNotificationListener bookListener = new BookNotificationListener(
				context, book,bookDao);
		service.downloadWithClient(book.ssid, book.pdzUrl,
				BookFileUtils.getDefaultBookFile(book).getAbsolutePath(), client,
				bookListener, listener);
	}

	public void downloadBookWithHeaders(Book book, ShelfDao bookDao, Header[] headers,
			DownloadListener listener) {
		
		BookNotificationListener bookListener = new BookNotificationListener(context, book,bookDao);
		// Same as downloadBook, but the service gets request headers instead of a prepared client.
		service.downloadWithHeaders(book.ssid, book.pdzUrl,
				BookFileUtils.getDefaultBookFile(book).getAbsolutePath(),headers,
				bookListener, listener);
	}

	public void stopTask(String urlPath) {
		service.pause(urlPath);
	}

	public void removeTask(String urlPath) {
		service.pause(urlPath);
	}

	public boolean isDownloading(String urlPath) {
		return service.isDownloading(urlPath);
	}

	public void setListener(String urlPath, DownloadListener listener) {
		service.setDownloadListener(urlPath, listener);
	}

	public void removeListener(String urlPath, DownloadListener listener) {
		service.removeDownloadListener(urlPath, listener);
	}

	public void startDownload(final Context context, final String id, String url,
			String dst) {
		try {
			// A second request with an id already in tasks is ignored until that task completes or
			// fails.
			if (tasks.containsKey(id)) {
				return;
			}
			FileDownloadTask task = new FileDownloadTask(context, url, dst);
			task.setListener(new DownloadAdapter() {
				@Override
				public void onCompleted(String downloadId) {
					Intent intent = new Intent(
							DownloadAction.DOWNLOAD_COMPLETE_ACTION);
					// Broadcasts the id given to startDownload, not the callback's downloadId.
					intent.putExtra("id", id);
					context.sendBroadcast(intent);
					tasks.remove(id);
				}

                @Override
				public void onError(String downloadId, Throwable e) {
                    // An existing destination file counts as success, and the entry is removed
                    // after any error either way.
                    if (e instanceof FileAlreadyExistException) {
                        onCompleted(downloadId);
                    }
					tasks.remove(id);
				}

			});
			// The task goes into the map before execute, so the remove in its callbacks comes
			// after the put.
			tasks.put(id, task);
			task.execute();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
