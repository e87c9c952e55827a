/*
 * Fetches one page of micro videos on a background thread and streams them to a TaskCallback.
 * doInBackground downloads and parses the whole list, then publishes each MicroVideoInfo as its
 * own progress update. onPostExecute hands the listener the page's paging data as a PageInfo2. Set
 * the callback before execute so that onPreExecute reaches it. The first execute argument is the
 * list address.
 */
package com.elnoren.mobile.microvideo;

import com.elnoren.video.document.PageInfo2;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroVideoLoader extends MyAsyncTask {

	private TaskCallback listener;

	@Override
	protected Object doInBackground(Object[] params) {
		return loadVideoList((String[]) params);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Object[] args) {
		reportProgress((MicroVideoInfo[]) args);
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyPostExecute((PageInfo2) result);
	}

	/**
	 * Parsing finishes before any item is published, so the listener receives items one by one
	 * only after the full download.
	 */
	protected PageInfo2 loadVideoList(String... params) {
		List<MicroVideoInfo> list = new ArrayList<MicroVideoInfo>();
		PageInfo2 pageInfo = parseVideoList(params[0], list);
		for (MicroVideoInfo videoInfo : list) {
			publishProgress(new MicroVideoInfo[] { videoInfo });
		}
		return pageInfo;
	}

	/**
	 * Items that arrive after cancellation are dropped rather than passed to the listener.
	 */
	protected void reportProgress(MicroVideoInfo... args) {
		if (isCancelled()) {
			return;
		}
		if (listener != null) {
			listener.onUpdateProgress(args[0]);
		}
	}

	/**
	 * pageInfo is null when the fetch returned nothing, and it is passed on unchanged.
	 */
	protected void notifyPostExecute(PageInfo2 pageInfo) {
		super.onPostExecute(pageInfo);
		if (listener != null) {
			listener.onPostExecute(pageInfo);
		}
	}

	@Override
	public void setCallback(TaskCallback listener) {
		this.listener = listener;
	}

	/**
	 * Returns null only when the fetch gives null. A "result" other than 1, or a parse error,
	 * returns a PageInfo2 with default paging; for example, {"result":0} gives an empty page and
	 * no items. Items added before an exception stay in videoList.
	 */
	public static PageInfo2 parseVideoList(String url, List<MicroVideoInfo> videoList) {
		String result = NetworkUtils2.fetchString(url);
		if (result == null) {
			return null;
		}
		PageInfo2 pageInfo = new PageInfo2();
		try {
			JSONObject json = new JSONObject(result);
			int res = json.optInt("result", 0);
			if (res == 1) {
				JSONObject msg = json.getJSONObject("msg");
				fillPageInfo(pageInfo, msg);
				JSONArray list = msg.getJSONArray("list");
				// optJSONObject returns null for entries that are not objects, so those entries
				// are skipped.
				for (int i = 0; i < list.length(); ++i) {
					JSONObject obj = list.optJSONObject(i);
					if (obj != null) {
						MicroVideoInfo microVideoInfo = new MicroVideoInfo();
						microVideoInfo.setAuthor(obj.optString("author"));
						microVideoInfo.setAuthorIntroductor(obj.optString("auIntroductor"));
						microVideoInfo.setKeyword(obj.optString("keyword"));
						microVideoInfo.setCover(obj.optString("cover"));
						microVideoInfo.setDownloadTimes(obj.optInt("downloadTimes"));
						microVideoInfo.setInserttime(obj.optLong("inserttime"));
						microVideoInfo.setIphoneAddr(obj.optString("iphoneAddr"));
						microVideoInfo.setLonger(obj.optString("longer"));
						microVideoInfo.setPath(obj.optString("path"));
						microVideoInfo.setPlaytimes(obj.optInt("playtimes"));
						microVideoInfo.setSource(obj.optString("source"));
						microVideoInfo.setSummary(obj.optString("summary"));
						microVideoInfo.setUnit(obj.optString("unit"));
						microVideoInfo.setVideoName(obj.optString("videoName"));
						microVideoInfo.setVideodxid(obj.optString("videodxid"));
						videoList.add(microVideoInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageInfo;
	}
	
	/**
	 * Any missing paging key becomes 0.
	 */
	private static void fillPageInfo(PageInfo2 pageInfo, JSONObject msg) {
		pageInfo.setCount(msg.optInt("allCount"));
		pageInfo.setCurrentPage(msg.optInt("page"));
		pageInfo.setNumPerPage(msg.optInt("pageSize"));
		pageInfo.setTotalPage(msg.optInt("pageCount"));
	}
}
