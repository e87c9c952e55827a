/*
 * Asks the server on a background thread whether a course resource, identified either by name or
 * by knowledge id, has its islook flag set. When the JSON reply has status 1 and islook 1,
 * ResourceManager is refreshed on the handler's thread.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.elnoren.fanya.common.config.ApiUrls;
import com.elnoren.mobile.resource.ResourceManager;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

/**
 * 查询 islook 状态，满足时在主线程通知资源管理器
 */
public class ResourceChecker {

	private Context context;
	
	/**
	 * Bound to the Looper of the thread that constructs the checker, so the refresh runs on that
	 * thread.
	 */
	private Handler handler = new Handler();
	
	public ResourceChecker(Context context) {
		// Only the application context is kept, so a worker thread that outlives an Activity does
		// not hold on to it.
		this.context = context.getApplicationContext();
	}
	
	public void checkLookByName(final String courseId, String name) {
		// courseId goes into the format string as it is; name is URL-encoded first.
		final String url = String.format(ApiUrls.getCheckLookByNameUrl(), courseId, Uri.encode(name));
		new Thread(new Runnable() {
			public void run() {
				try {
					String response = NetworkUtils2.getString(url);
					// An empty response is ignored; network and parsing errors are caught and
					// printed, and the caller is never told.
					if (StringUtils3.isEmpty(response)) {
						return;
					}
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.optInt("status") == 1
							&& jsonObject.optInt("islook") == 1) {
						handler.post(new Runnable() {
							public void run() {
								ResourceManager.getInstance().refresh(context);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void checkLookById(final String courseId, int knowlegdeId) {
		final String url = String.format(ApiUrls.getCheckLookByIdUrl(), courseId, knowlegdeId);
		new Thread(new Runnable() {
			public void run() {
				try {
					String response = NetworkUtils2.getString(url);
					if (StringUtils3.isEmpty(response)) {
						return;
					}
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.optInt("status") == 1
							&& jsonObject.optInt("islook") == 1) {
						handler.post(new Runnable() {
							public void run() {
								ResourceManager.getInstance().refresh(context);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
