/*
 * Opens HomeworkStudentsActivity for the CLIENT_TEACHER_OPEN_COMPLETE_PROCESS call. It copies the
 * course, class, knowledge and job ids and the student total from the JSON into intent extras.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.fanya.ui.HomeworkStudentsActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_TEACHER_OPEN_COMPLETE_PROCESS")
public class CompleteProcessAction extends BaseJsProtocalExecutor {

	public CompleteProcessAction(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void handleCall(String jsonData) {
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// optString yields an empty string and optInt yields 0 for missing keys, so absent
			// fields still reach the activity.
			String courseId = jsonObj.optString("courseid");
			String clazzId = jsonObj.optString("clazzid");
			String knowledgeId = jsonObj.optString("knowledgeid");
			String jobId = jsonObj.optString("jobid");
			int stuNum = jsonObj.optInt("totalstu");

			Intent intent = new Intent(activity, HomeworkStudentsActivity.class);
			intent.putExtra("courseid", courseId);
			intent.putExtra("clazzid", clazzId);
			intent.putExtra("knowledgeid", knowledgeId);
			intent.putExtra("jobid", jobId);
			// The JSON key totalstu is passed on under the extra name students.
			intent.putExtra("students", stuNum);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
