/*
 * Loads one page of open-course entries from a URL supplied by the caller and parses it with
 * OpenCourseParser.parseCourseList. Each course goes to the TaskCallback one by one, and the
 * paging data follows. The URL must be the first execute argument. The listener is read at every
 * lifecycle step, so it must be set before execution.
 */
package com.elnoren.mobile.opencourse;

import com.elnoren.video.document.PageInfo2;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程加载
 */
public class CourseLoadTask extends MyAsyncTask {

	private TaskCallback listener;

	protected void pushCourse(OpenCourseRecommendInfo... result) {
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
		// The cast needs the argument array to be a String[] at run time. loadCourses reads
		// params[0], so running with no argument fails.
		return loadCourses((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onLoadComplete((PageInfo2) result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		pushCourse((OpenCourseRecommendInfo[]) values);
	}

	protected PageInfo2 loadCourses(String... params) {
		List<OpenCourseRecommendInfo> courseList = new ArrayList<OpenCourseRecommendInfo>();
		String url = params[0];
		PageInfo2 pageInfo = OpenCourseParser.parseCourseList(url, courseList);
        // 推送课程对象
		for (OpenCourseRecommendInfo course : courseList) {
			publishProgress(new OpenCourseRecommendInfo[] { course });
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
