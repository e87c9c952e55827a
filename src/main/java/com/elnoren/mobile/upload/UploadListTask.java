/*
 * Background task that fetches one page of the user's uploads from a URL and parses the JSON
 * reply. doInBackground fills a list, publishes each item separately so the callback's
 * onUpdateProgress receives rows one at a time, and returns a PageInfo2 that the callback receives
 * through onPostExecute. The callback may be null and can be replaced through setTaskCallback.
 */
package com.elnoren.mobile.upload;

import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.video.document.PageInfo2;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadListTask  extends MyAsyncTask {

	private TaskCallback listener;

	public UploadListTask(TaskCallback taskListener) {
		this.listener = taskListener;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Only the first string parameter, the list URL, is used.
		return loadUploadList((String[])params);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		onUpdate((UploadFileInfo[])values);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The result is null when the fetch returned nothing or the reply was not valid JSON.
		onPostResult((PageInfo2)result);
	}
	
	protected PageInfo2 loadUploadList(String ... urls) {
		List<UploadFileInfo> uploadList = new ArrayList<UploadFileInfo>();
		PageInfo2 info = parseUploadList(urls[0], uploadList);
		if(uploadList.size() > 0){
			for(UploadFileInfo upload : uploadList){
				// One publish per item, so each row reaches onUpdate separately on the callback
				// side.
				publishProgress(new UploadFileInfo[] { upload });
			}
		}
		return info;
	}

	protected void onUpdate(UploadFileInfo... progress) {
		// Items delivered after cancellation are dropped.
		if (isCancelled()) {
			return;
		}
		if (listener != null) {
			this.listener.onUpdateProgress(progress[0]);
		}
	}

	protected void onPostResult(PageInfo2 message) {
		if (listener != null) {
			listener.onPostExecute(message);
		}
	}

	@Override
	public void setTaskCallback(TaskCallback taskListener) {
		this.listener = taskListener;
	}
	
	public static PageInfo2 parseUploadList(String uploadListUrl,
			List<UploadFileInfo> uploadList) {
		String response = NetworkUtils2.getContent(uploadListUrl);
		// A null response returns null, unlike an empty page, which returns a PageInfo2.
		if (response == null)
			return null;

		// stays null when the response is not valid JSON
		PageInfo2 info = null;
		try {
			JSONObject jResponse = new JSONObject(response);
			int result = jResponse.optInt("result");
			info = new PageInfo2();
			// A missing "result" also reads as 0, giving a page with zero total pages and no other
			// fields set.
			if (result == 0) {
				info.setTotalPage(0);
				return info;
			}
			JSONObject msg = jResponse.optJSONObject("msg");

			JSONArray data = msg.optJSONArray("results");
			for (int i = 0; i < data.length(); i++) {
				JSONObject argv = data.getJSONObject(i);
				UploadFileInfo uploadFile = new UploadFileInfo();
				// Each entry contributes only its title, author and upload time.
				uploadFile.setTitle(argv.optString("showname"));
				uploadFile.setAutor(argv.optString("author"));
				uploadFile.setUploadTime(argv.optLong("inserttime"));
				uploadList.add(uploadFile);
			}

			// Paging values come from "msg"; optInt turns any missing one into 0.
			info.setCount(msg.optInt("totalCount"));
			info.setTotalPage(msg.optInt("pageCount"));
			info.setCurrentPage(msg.optInt("cpage"));
			info.setNumPerPage(msg.optInt("pageSize"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
