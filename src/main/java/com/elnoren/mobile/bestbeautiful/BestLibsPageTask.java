/*
 * Loads one page of entries from the URL in the first parameter. The entries go to the
 * TaskCallback one at a time as progress updates. The page's paging info is then delivered as the
 * final result, so every entry reaches onUpdateProgress before onPostExecute receives the
 * PageInfo2.
 */
package com.elnoren.mobile.bestbeautiful;

import com.elnoren.video.document.PageInfo2;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分页加载异步任务
 */
public class BestLibsPageTask extends MyAsyncTask {
	TaskCallback listener = null;

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((PageInfo2) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((Map<String, BestLibsInfo>[]) values);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadPages((String[]) params);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	/**
	 * The parser fills the list as a side effect; its PageInfo2 return carries only counts and
	 * page numbers.
	 */
	protected PageInfo2 loadPages(String... params) {
		List<Map<String, BestLibsInfo>> infoList = new ArrayList<Map<String, BestLibsInfo>>();
		PageInfo2 pageInfo = BestLibsParser.parseBestLibsPage(params[0],
				infoList);
		// On a null result nothing is published, even if the parser had already added some entries
		// to infoList.
		if (pageInfo == null) {
			return null;
		}
		for(int i =0 ;i < infoList.size(); i++)
		{
			Map<String, BestLibsInfo> mapInfo = infoList.get(i);
			// Each call wraps one single-key map, so reportProgress reads only values[0].
			publishProgress(new Map[]{mapInfo});
		}
		return pageInfo;
	}

	protected void reportProgress(Map<String, BestLibsInfo>... values) {
		if (listener != null)
			listener.onUpdateProgress(values[0]);
	}

	protected void deliverResult(PageInfo2 result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// Dropping the listener keeps a second delivery from reaching the same callback.
		listener = null;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

}
