/*
 * Fetches the document list from the fixed DOCUMENT_LIST_URL and reports it to a TaskCallback.
 * Each Document2 goes to onUpdateProgress, and then onPostExecute gets whether the load succeeded.
 */
package com.gartetor.bookstore.task;

import com.gartetor.bookstore.ApiUrls;
import com.gartetor.bookstore.document.Document2;
import com.gartetor.bookstore.util.BookStoreUtils;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class DocumentListTask extends MyAsyncTask<Void, Document2, Boolean> {

	private TaskCallback listener;
	protected void deliverResult(Boolean result) {
		super.deliverResult(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
	};
	
	public DocumentListTask(TaskCallback listener) {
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
	protected Boolean doInBackground(Void... params) {
		List<Document2> documents = new ArrayList<Document2>();
		boolean result = BookStoreUtils.loadDocumentList(ApiUrls.DOCUMENT_LIST_URL, documents);
		// Items are published only when the load reports success, so a failed load publishes
		// nothing while its false result still reaches the listener.
		if (result && documents.size() > 0) {
			for (Document2 document : documents) {
				publishProgress(document);
			}
		}
		return result;
	}
	
	protected void onProgressUpdate(Document2... progress) {
		if (isCancelled())
			return;
		if (listener != null) {
			listener.onUpdateProgress(progress[0]);
		}
	};
	
	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

}
