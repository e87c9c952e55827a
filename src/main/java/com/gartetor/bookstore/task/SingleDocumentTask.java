/*
 * Loads one Document2 from the fixed DOCUMENT_URL and passes it to the TaskCallback's
 * onPostExecute, or passes null when loading fails. doInBackground takes no parameters and
 * publishes no progress.
 */
package com.gartetor.bookstore.task;

import com.gartetor.bookstore.ApiUrls;
import com.gartetor.bookstore.document.Document2;
import com.gartetor.bookstore.util.BookStoreUtils;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

public class SingleDocumentTask extends MyAsyncTask<Void, Void, Document2> {

	private TaskCallback listener;
	
	public SingleDocumentTask(TaskCallback listener) {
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
	protected Document2 doInBackground(Void... params) {
		Document2 result = new Document2();
		// loadDocument fills the new object in place, and its boolean decides whether that object
		// or null is returned, so a failed load is not delivered.
		if (BookStoreUtils.loadDocument(ApiUrls.DOCUMENT_URL, result)) {
			return result;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (isCancelled())
			return;
		if (listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void deliverResult(Document2 result) {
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
