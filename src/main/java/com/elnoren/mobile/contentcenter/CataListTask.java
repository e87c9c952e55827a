/*
 * Parses the catalogue list at a caller-given URL and passes each entry, one at a time, to a
 * TaskCallback. The entries arrive between the callback's onPreExecute and onPostExecute notices.
 * setListener must be called before the task starts for the start notice to arrive. Once finished,
 * the task drops the callback.
 */
package com.elnoren.mobile.contentcenter;

import android.content.Context;

import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.NPDataParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CataListTask extends MyAsyncTask<String, RssCataInfo, Void> {

	private TaskCallback listener;

	public CataListTask(Context context) {
	}

	public CataListTask() {
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		// Only the first parameter is read, and a null URL ends the task with no entries
		// published.
		String catasUrl = params[0];
		if (catasUrl == null) {
			return null;
		}

		List<RssCataInfo> list = new ArrayList<RssCataInfo>();
		NPDataParser.parseCatas(catasUrl, list);
		RssCataInfo cataInfo = null;
		if (list != null) {
			for (Iterator<RssCataInfo> iterator = list.iterator(); iterator.hasNext();) {
				cataInfo = iterator.next();
				publishProgress(cataInfo);
			}
		}

		return null;
	}

	@Override
	protected void reportProgress(RssCataInfo... info) {
		if (isCancelled())
			return;
		if (listener != null) {
			// Only the first item of each progress batch reaches the listener.
			listener.onUpdateProgress(info[0]);
		}

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		listener = null;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
}
