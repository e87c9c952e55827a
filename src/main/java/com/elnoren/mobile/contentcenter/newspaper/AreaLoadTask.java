/*
 * Parses newspaper area entries in the background from the string given as the first task
 * parameter and passes the resulting list to the callback supplied at construction. doInBackground
 * hands the parameters to loadAreas. onPostExecute hands the result to deliverResult, which
 * forwards it to the listener. The result is null when the parser reports zero areas.
 */
package com.elnoren.mobile.contentcenter.newspaper;

import android.util.Log;

import com.elnoren.mobile.rss.NPAreaInfo;
import com.elnoren.mobile.rss.NPDataParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class AreaLoadTask extends MyAsyncTask {
	private final static String TAG = "b";
	private TaskCallback listener;
	/**
	 * Count returned by the parser on the last run; zero makes loadAreas return null instead of an
	 * empty list.
	 */
	private int areaCount = 0;

	public AreaLoadTask(TaskCallback listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadAreas((String[]) params);
	}

	protected List<NPAreaInfo> loadAreas(String... params) {
		ArrayList<NPAreaInfo> areas = new ArrayList<NPAreaInfo>();
		areaCount = NPDataParser.parseAreas(params[0], areas);
		if (areaCount == 0) {
			Log.i(TAG, "has no data");
			return null;
		}
		Log.i(TAG, "NP locations number : " + areaCount);
		return areas;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((List<NPAreaInfo>) result);
	}

	protected void deliverResult(List<NPAreaInfo> result) {
		super.onPostExecute(result);
		listener.onPostExecute(result);
	}
}
