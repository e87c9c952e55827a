/*
 * Loads books from a URL and feeds them to a TaskCallback. onPreExecute notifies the listener, and
 * doInBackground fills a list through BookStoreUtils.loadBookList and publishes each BookInfo.
 * onProgressUpdate forwards each book unless the task is cancelled, and deliverResult passes the
 * DocumentInfo to onPostExecute.
 */
package com.gartetor.bookstore.task;

import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.util.BookStoreUtils;
import com.gartetor.document.DocumentInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class BookSearchTask extends MyAsyncTask<String, BookInfo, DocumentInfo> {
	
	private TaskCallback listener;
	private final static String TAG = "d";
	
	public BookSearchTask(TaskCallback listener) {
		super();
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected DocumentInfo doInBackground(String... params) {
		// Only the first parameter is used, so execute needs at least one URL.
		String url = params[0];
		Logger2.log(TAG, "" + url);
		
		List<BookInfo> list = new ArrayList<BookInfo>();
		// The list is filled in place, and the returned info still reaches onPostExecute when no
		// books were found.
		DocumentInfo info = BookStoreUtils.loadBookList(url, list);
		if (list != null && list.size() > 0) {
			for (BookInfo bookInfo : list) {
				publishProgress(bookInfo);
			}
		}
		return info;
	}
	
	protected void onProgressUpdate(BookInfo... progress) {
		if (isCancelled())
			return;
		if (listener != null) {
			listener.onUpdateProgress(progress[0]);
		}
	};

	@Override
	protected void deliverResult(DocumentInfo result) {
		super.deliverResult(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}
	
	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
	
}
