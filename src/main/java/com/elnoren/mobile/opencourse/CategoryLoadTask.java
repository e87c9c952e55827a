/*
 * Fetches the open-course category list and parses it with OpenCourseParser.parseCategories. Each
 * category goes to the TaskCallback one at a time, and the paging result is reported after that.
 * Every lifecycle hook forwards to the listener only when it is non-null, so setCallback must be
 * called before the task runs, or nothing is reported.
 */
package com.elnoren.mobile.opencourse;

import com.elnoren.mobile.AppUrls;
import com.elnoren.video.document.PageInfo2;
import com.gartetor.util.Logger2;
import com.gartetor.document.NamedInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class CategoryLoadTask extends MyAsyncTask {

	private static final String TAG = "b";
	
	private TaskCallback listener;
	
	protected void pushCategory(NamedInfo... result) {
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
		return loadCategories((Void[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onLoadComplete((PageInfo2) result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		pushCategory((NamedInfo[]) values);
	}
	
	protected PageInfo2 loadCategories(Void... params) {
		List<NamedInfo> categoryList = new ArrayList<NamedInfo>();
		String url = String.format(AppUrls.OPEN_COURSE_CATEGORY_URL, 1, 1000);
		Logger2.log(TAG, "" + url);
		// This returns null when the fetch or the JSON parsing fails. Categories added before a
		// parse error are still published below, and the listener then receives null in
		// onPostExecute.
		PageInfo2 pageInfo = OpenCourseParser.parseCategories(url, categoryList);
		// 推送分类信息
		for (NamedInfo category : categoryList) {
			publishProgress(new NamedInfo[] { category });
		}
		return pageInfo;
	}
	
	protected void onLoadComplete(PageInfo2 result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}
	
	@Override
	public void setCallback(TaskCallback listener) {
		this.listener = listener;
	}

}
