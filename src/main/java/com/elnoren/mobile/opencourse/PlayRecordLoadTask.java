/*
 * Works on stored play records through PlayRecordDao in one of two modes, chosen by the execute
 * arguments. With an id, it deletes that series' records; without one, it queries records and
 * hands each one to the TaskCallback. The DAO is obtained in the constructor, and setCount should
 * be called before a query.
 */
package com.elnoren.mobile.opencourse;

import android.content.Context;

import com.elnoren.video.database.PlayRecordDao;
import com.elnoren.video.document.PageInfo2;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

public class PlayRecordLoadTask extends MyAsyncTask {
	
	private TaskCallback listener;
	private PlayRecordDao database;
	private int count;
	
	protected void pushRecord(VideoPlayRecordInfo... result) {
		if (isCancelled()) {
			return;
		}
		if (listener != null) {
			listener.onUpdateProgress(result[0]);
		}
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return queryRecords((String[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onLoadComplete((PageInfo2) result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		pushRecord((VideoPlayRecordInfo[]) values);
	}
	
	/**
	 * Both modes return a new empty PageInfo2, so the listener never receives null, and the delete
	 * mode publishes no records.
	 */
	protected PageInfo2 queryRecords(String... params) {
		if (params.length > 0) {// 删除指定的数据
			String id = params[0];
			database.deleteBySeriesId(id);
		} else {// 查询数据
			// Passes the fixed 10 and the stored count (0 if setCount was never called) to
			// queryPage, then publishes each record as a one-element array that pushRecord
			// unwraps.
			for (VideoPlayRecordInfo record : database.queryPage(10, count)) {
				publishProgress(new VideoPlayRecordInfo[] { record });
			}
		}
		return new PageInfo2();
	}
	
	protected void onLoadComplete(PageInfo2 result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public PlayRecordLoadTask(Context context) {
		database = PlayRecordDao.getInstance(context);
	}

	@Override
	public void setCallback(TaskCallback listener) {
		this.listener = listener;
	}

}
