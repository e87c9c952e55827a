/*
 * Loads RSS catalog entries from a URL through BookStoreUtils.loadRssCatalogs and publishes each
 * RssCataInfo to the listener's onUpdateProgress. It then reports the number loaded to
 * onPostExecute.
 */
package com.gartetor.bookstore.task;

import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.bookstore.util.BookStoreUtils;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.Logger2;

import java.util.List;

public class RssCatalogTask extends MyAsyncTask<String, RssCataInfo, Integer> {
	
	private TaskCallback listener;
	private final static String TAG = "e";
	public RssCatalogTask(TaskCallback listener) {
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
	protected Integer doInBackground(String... params) {
		// Only the first parameter is used as the URL.
		String url = params[0];
		Logger2.log(TAG, "" + url);
		List<RssCataInfo> list = BookStoreUtils.loadRssCatalogs(url);
		// A null list from the loader is reported as a count of 0, the same as an empty list.
		if (list != null) {
			for (RssCataInfo info : list) {
				publishProgress(info);
			}
			return list.size();
		}
		return 0;
	}
	
	protected void onProgressUpdate(RssCataInfo... progress) {
		if (isCancelled())
			return;
		if (listener != null) {
			listener.onUpdateProgress(progress[0]);
		}
	};

	@Override
	protected void deliverResult(Integer result) {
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
