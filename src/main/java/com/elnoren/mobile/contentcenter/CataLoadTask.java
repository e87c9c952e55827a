/*
 * Loads the subscribable catalogue list from the fixed AppUrls.rss_cata_subscribe address and
 * streams each entry, in parse order, to a TaskCallback between its onPreExecute and onPostExecute
 * notices. The task takes no parameters, so every run reads the same source.
 */
package com.elnoren.mobile.contentcenter;

import android.content.Context;

import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.NPDataParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class CataLoadTask extends MyAsyncTask<Void, RssCataInfo, Void> {

	private TaskCallback listener;
	public static final String ERROR_NEGATIVE_1 = "-1";
	public static final String ERROR_NEGATIVE_2 = "-2";
	public static final String ERROR_NEGATIVE_3 = "-3";
	public static final String ERROR_NEGATIVE_4 = "-4";

	public CataLoadTask(Context context) {
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<RssCataInfo> list = new ArrayList<RssCataInfo>();
		// The parser fills the list in place, and an empty list means the listener only sees the
		// start and finish notices.
		NPDataParser.parseCatas(AppUrls.rss_cata_subscribe, list);
		RssCataInfo cataInfo = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				cataInfo = list.get(i);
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
			listener.onUpdateProgress(info[0]);
		}

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// After the final notice the task keeps no reference to the callback, so later progress
		// cannot reach it.
		listener = null;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
}
