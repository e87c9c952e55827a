/*
 * Tells the page whether a resource is subscribed by the current user. handleCall starts a
 * background thread that runs notifyStatus. The key is looked up in CourseResourceDao for category
 * 100000002 and in ResourceStore otherwise, and a status of 1 or 0 is added to the caller's JSON.
 * The result is posted to the main thread for triggerJs, and the reply is sent only while listener
 * reports isAdded.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.db.CourseResourceDao;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_RES_SUBSCRIPTION_STATUS")
public class ResourceSubscriptionStatusExecutor extends BaseJsProtocalExecutor {

	private Context appContext;

	/**
	 * Bound to the main looper, so triggerJs runs on the UI thread even though the lookup runs on
	 * the worker thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public ResourceSubscriptionStatusExecutor(Activity activity, WebClient webClient) {
		super(activity, webClient);
		appContext = activity.getApplicationContext();
	}

	@Override
	public void handleCall(final String param) {
		try {
			// The database lookup runs off the UI thread, and each call creates its own thread.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					notifyStatus(param);
				}
			});
			thread.start();
		} catch (OutOfMemoryError e) {
			System.gc();
		}
	}

	public void notifyStatus(String param) {
		if (StringUtils3.isEmpty(param)) {
			return;
		}
		try {
			final JSONObject jsonObject = new JSONObject(param);
			boolean status = isSubscribed(jsonObject.optString("cataid"), jsonObject.optString("key"));
			// The page's own JSON is echoed back with status added. For example,
			// {"cataid":"c1","key":"k1"} comes back with "status":1 when the key exists.
			jsonObject.put("status", status ? 1 : 0);
			final String json = jsonObject.toString();
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					// Checked on the main thread at reply time, because the listener may have been
					// detached while the lookup ran.
					if (listener != null && listener.isAdded()) {
						triggerJs(getProtocolName(), json);
						Logger.d(getProtocolName() + " : " + json);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isSubscribed(String categoryId, String cKey) {
		boolean status = false;
		if (StringUtils3.isEqual(categoryId, "100000002")) {
			UserInfo user = LoginSession.getInstance(appContext).getUser();
			status = CourseResourceDao.getInstance(appContext).existsByKey(user.getId(), categoryId, cKey);
		} else {
			UserInfo user = LoginSession.getInstance(appContext).getUser();
			status = ResourceStore.getInstance(appContext).existsByKey(user.getId(), categoryId, cKey);
		}
		return status;
	}
}
