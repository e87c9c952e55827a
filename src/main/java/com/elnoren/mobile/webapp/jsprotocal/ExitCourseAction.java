/*
 * Handles CLIENT_EXIT_COURSE. It removes the stored course-resource entry for the current user and
 * the given class, refreshes the resource list, marks subscription data as changed and closes the
 * page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.db.CourseResourceDao;
import com.elnoren.mobile.rss.dao.RssPrefs;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_EXIT_COURSE")
public class ExitCourseAction extends BaseJsProtocalExecutor {

	public ExitCourseAction(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void handleCall(String jsonData) {
		if (jsonData != null) {
			JSONObject object;
			try {
				object = new JSONObject(jsonData);
				String clazzId = object.optString("clazzid");
				UserInfo user = LoginSession.getInstance(activity).getUser();
				CourseResourceDao dao = CourseResourceDao.getInstance(activity);
				// clazzid falls back to an empty string when missing, and the user returned by
				// LoginSession must be non-null here.
				dao.deleteByKey(user.getId(), "100000002", clazzId);
				ResourceManager.getInstance().refresh(activity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The two version stamps and the finish run even when jsonData is null or malformed. Both
		// stamps take the current time in milliseconds.
		RssPrefs.setSubRefreshVersion(activity, System.currentTimeMillis());
		RssPrefs.setSubscriptionVersion(activity, System.currentTimeMillis());
		getActivity().finish();
	}
}
