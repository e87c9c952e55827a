/*
 * Download callbacks for a book fetched to cache, which report the result by broadcast instead of
 * notifications. Completion sets the book's completed flag to 1 and broadcasts the book.
 * Cancellation sets it to 2 and drops the download's record, with no broadcast. Errors lead into
 * one of these two paths, and onProgressChanged may open a confirmation dialog about data use.
 */
package com.elnoren.download.book;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;
import com.elnoren.download.DownloadAdapter;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.network.NetworkConfig;
import com.elnoren.download.record.DownloadRecordStore;
import com.elnoren.http.transfer.HttpUtils;
import com.elnoren.util.AppConstants;
import com.gartetor.upload.book.AlertDialogActivity;

public final class BookBroadcastListener extends DownloadAdapter {

	private Book book;
	private Context context;

    public BookBroadcastListener(Context context, Book book) {
        this.context = context;
        this.book = book;
    }

    @Override
	public void onProgress(String id, long totalBytes, long downloadedBytes,
			long startPosition) {
	}

	@Override
	public void onCancel(String id) {
		book.completed = 2;
		// Uses the application context, so the store singleton is not tied to the context this
		// listener was built with.
		DownloadRecordStore.getInstance(context.getApplicationContext()).remove(id);
	}

	@Override
	public void onCompleted(String id) {
		book.completed = 1;
		sendBookBroadcast(book);
	}

	private void sendBookBroadcast(Book book) {
		Intent bookInfoBroadcast = new Intent();
		bookInfoBroadcast
				.setAction(AppConstants.BOOK_INFO_ACTION);
		// The whole Book goes in the "bookinfo" extra, so receivers see its updated completed
		// flag.
		bookInfoBroadcast.putExtra("bookinfo", book);
		context.sendBroadcast(bookInfoBroadcast);
	}

	@Override
	public void onStart(String id) {
		
	}

	@Override
	public void onError(String id, Throwable er) {
		// An already existing file counts as a finished download; any other error is handled like
		// a cancel.
		if(er instanceof FileAlreadyExistException) {			
			onCompleted(id);
		} else {
			onCancel(id);
		}
	}

	@Override
	public void onWaiting(String id) {
		onStart(id);
	}

	@Override
	public int hashCode() {
		return book.hashCode();
	}

	@Override
	public boolean onProgressChanged(String id, Context context, long downloadedBytes, long totalBytes) {
		final String format;
		boolean shouldAlert = false;
		// networkType 3 always asks, and 1 asks only while HttpUtils reports a mobile network;
		// otherwise no dialog opens and false is returned.
		if (NetworkConfig.networkType == 3) {
			format = "下载《%s》将耗费您%s流量，是否继续？";
			shouldAlert = true;
		} else {
			if (HttpUtils.isMobileNetwork(context) && NetworkConfig.networkType == 1) {
				format = "您使用的是手机移动网络，下载《%s》将耗费您%s流量，是否继续？";
				shouldAlert = true;
			} else {				
				format = "";
			}
		}
		
		if (shouldAlert) {
			long remain = totalBytes - downloadedBytes;
			String size = formatSize(remain);
			final String msg = String.format(format, book.title, size);
			Intent intent = new Intent(context,AlertDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", id);
			intent.putExtra("msg", msg);
			context.startActivity(intent);
		}
		return shouldAlert;
	}
	
	public String formatSize(long size) {
		// Keeps one decimal, truncated: 1,572,864 bytes gives mb 1 and 524,288*10/1,048,576 = 5,
		// so "1.5M"; 1,536 gives "1.5k"; 500 gives "500b".
		long kb = size / 1024;
		if (kb > 0) {
			long mb = size / (1024 * 1024);
			if (mb > 0) {
				return mb + "." + size % (1024 * 1024) * 10 / (1024 * 1024)
						+ "M";
			} else {
				return kb + "." + size % 1024 * 10 / 1024 + "k";
			}
		} else {
			return size + "b";
		}
	}
}
