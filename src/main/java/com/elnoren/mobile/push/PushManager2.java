/*
 * Connects the app to the push SDK through one shared instance. register stores the app's
 * PushCallback, enables the service, makes this object the SDK listener and, when the user accepts
 * push messages, binds the device and uploads any saved token. Bind results, incoming messages and
 * notification clicks then arrive through the PushActionListener methods. Tokens live in
 * PushPrefs; uploadClientToken and cancelClient report them to the server and record the returned
 * state, which isClientAdded and isClientCancelled read back. Local notifications carry a small
 * JSON custom payload that onNotifactionClicked decodes to choose between forwarding to the
 * callback and opening the app.
 */
package com.elnoren.mobile.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.RssPostTask;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.util.AppConstants;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ClientInfo;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallback2;
import com.qq.xg.PushActionListener;
import com.qq.xg.PushMessageManager;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager2 implements PushActionListener {
	
	/**
	 * Key under which the custom message text travels in the notification's custom content; it
	 * names a JSON field, not a callback object.
	 */
	private static final String callback = "customPushMsg";
	private static final String customPushMsgTypeKey = "customPushMsgType";
	/**
	 * Values of the customPushMsgType field: 1 sends the click to the PushCallback, and 2 makes
	 * the click do nothing.
	 */
	private static final int TYPE_CUSTOM_MESSAGE = 1;
	private static final int TYPE_SILENT = 2;
	
	private static PushManager2 instance = new PushManager2();
	
	/**
	 * Set only by register and null until then; while it is null, incoming messages and custom
	 * clicks are dropped.
	 */
	private PushCallback callback2;
	
	private PushManager2() {		
	}
	
	public static PushManager2 getInstance() {
		return instance;
	}
	
	public void register(final Context context, PushCallback callback) {
		// When push is disabled nothing is set up, so callback2 stays null and no listener is
		// installed.
		if (PushConfig.pushEnabled) {
			this.callback2 = callback;
			XGPushManager.enableService(context, true);
			PushMessageManager.getInstance().setListener(this);
			// getBoolean defaults to true, so the device binds unless the user has saved false for
			// this key.
			if (PushPrefs.getBoolean(context, PushPrefs.KEY_ACCEPT_PUSH_MSG)) {
				final String token = PushPrefs.getString(context, PushPrefs.KEY_TOKEN);
				bindPush(context);
				if (!TextUtils.isEmpty(token)) {
					// The saved token is uploaded right away on the main thread, because a bind
					// that returns the same token makes onBindSuccess skip the upload.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							uploadClientToken(context, token);
						}
					});
				}
			}
		}
	}
	
	public void showLocalNotification(Context context, String title, String content, String customMessage) {
		XGLocalMessage msg = new XGLocalMessage();
		msg.setTitle(title);
		msg.setContent(content);
		// Both fields are read back in onNotifactionClicked, where type 1 routes the click to
		// forwardCustomMessage with the customMessage string.
		HashMap customContent = new HashMap();
		customContent.put(customPushMsgTypeKey, TYPE_CUSTOM_MESSAGE);
		customContent.put(callback, customMessage);
		msg.setCustomContent(customContent);
		// placeholder activity value
		msg.setActivity("aaaa");
		XGPushManager.addLocalNotification(context, msg);
	}
	
	public void bindPush(Context context) {
		PushMessageManager.getInstance().bind(context);
	}
	
	public void unbindPush(Context context) {
		PushMessageManager.getInstance().unbind(context);
	}
	
	@Override
	public void onBindSuccess(Context context, String token) {
		// getString returns an empty string for an absent token, so the comparison also works on
		// the first bind.
		String saveToken = PushPrefs.getString(context, PushPrefs.KEY_TOKEN);
		if (!saveToken.equals(token)) {
			// The token must be saved first, since registerClient reads it back from PushPrefs
			// rather than taking it as an argument.
			PushPrefs.saveToken(context, token);
			registerClient(context);
		}
	}

	@Override
	public void onBindFaild(Context context, int status) {
	}

	@Override
	public void onNotifactionClicked(Context context, String title,
			String content, String customContent) {
		// Example: custom content {"customPushMsgType":1,"customPushMsg":"..."} is forwarded, and
		// type 2 stops here. Empty or unparseable content, or any other type (optInt gives 0 when
		// the field is missing), falls through to openApp.
		if (!TextUtils.isEmpty(customContent)) {
			try {
				JSONObject json = new JSONObject(customContent);
				int msgType = json.optInt(customPushMsgTypeKey);
				if (msgType == TYPE_CUSTOM_MESSAGE) {
					String customMessage = json.optString(callback);
					forwardCustomMessage(context, title, content, customMessage);
					return;
				} else if (msgType == TYPE_SILENT) {
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		openApp(context, title, content);
	}
	
    private void openApp(Context context, String title, String content) {
        // If the app already runs a task whose root is the main activity named in PushConfig, that
        // task's top activity is brought forward and PushNotificationActivity is shown over it.
        // Otherwise the launcher activity starts fresh with isFromPush and the title and message
        // as extras.
        ActivityManager.RunningTaskInfo info = ActivityUtils.getRunningTask(context, AppConstants.PACKAGE_NAME);
        Intent launchMainIntent = new Intent();
        if (info != null && info.topActivity != null && info.baseActivity.getClassName().equals(PushConfig.mainActivityClassName)) {
            launchMainIntent.setAction(Intent.ACTION_MAIN);
            launchMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchMainIntent.setPackage(AppConstants.PACKAGE_NAME);
            launchMainIntent.setComponent(info.topActivity);
            launchMainIntent. addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            
            Intent pushIntent = new Intent(context, PushNotificationActivity.class);
            pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pushIntent.putExtra("title", title);
            pushIntent.putExtra("message", content);
            // Order matters: the task is brought forward first so the notification screen lands on
            // top of it.
            startActivities(context, new Intent[]{launchMainIntent, pushIntent});
        } else {
        	launchMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	launchMainIntent.setAction(Intent.ACTION_MAIN);
        	launchMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        	launchMainIntent.setPackage(AppConstants.PACKAGE_NAME);
        	launchMainIntent.putExtra("isFromPush", true);
        	launchMainIntent.putExtra("title", title);
        	launchMainIntent.putExtra("message", content);
        	context.startActivity(launchMainIntent);
        }
    }
	
	private void forwardCustomMessage(Context context, String title, String content, String customMessage) {
		if (callback2 != null) {
			callback2.onNotificationOpen(context, title, content, customMessage);
		}
	}

	@Override
	public void onMessageReceived(Context context, String message) {
		if (callback2 != null) {
			callback2.onMessage(context, message);
		}
	}
	
    /**
     * Starts each intent separately in array order; a null array starts nothing.
     */
    public void startActivities(Context context, Intent[] intents) {
        if (intents != null) {
            for (Intent intent : intents) {
            	context.startActivity(intent);
            }
        }
    }
	
	public void registerClient(Context context) {
		uploadClientToken(context, PushPrefs.getString(context, PushPrefs.KEY_TOKEN));
	}

	/**
	 * An empty token sends nothing. On completion the server's integer state is stored under
	 * KEY_ADD_CLIENT_STATE, where isClientAdded treats 1 as registered.
	 */
	public void uploadClientToken(final Context context, String client_token) {
		if (!TextUtils.isEmpty(client_token)) {
			RssPostTask task = new RssPostTask();
			task.setListener(new TaskCallback2() {
				@Override
				public void onPostExecute(Object object) {
					int state = (Integer) object;
					PushPrefs.saveInt(context, PushPrefs.KEY_ADD_CLIENT_STATE, state);
				}
			});
			// The URL carries the logged-in user's id, puid and unit id plus the client type and
			// token, so a user must be in the session.
			LoginSession session = LoginSession.getInstance(context);
			UserInfo user = session.getUser();
			String unitId = user.getUnitId();
			String url = ApiUrls.getAddClientUrl(user.getId(),
								user.getPuid(), 
								unitId, 
								"" + ClientInfo.clientType, 
								client_token);
	
			task.execute(new String[] {url});
		}
	}

	/**
	 * Unlike uploadClientToken, this sends even when the stored token is empty. The cancel state
	 * is stored before the caller's callback runs, so isClientCancelled already sees it inside
	 * that callback.
	 */
	public void cancelClient(final Context context, final TaskCallback callback) {
		RssPostTask task = new RssPostTask();
		task.setListener(new TaskCallback2() {
			@Override
			public void onPostExecute(Object object) {
				int state = (Integer) object;
				PushPrefs.saveInt(context, PushPrefs.KEY_CANCEL_CLIENT_STATE, state);
				callback.onPostExecute(object);
			}
		});
		String client_token = PushPrefs.getString(context, PushPrefs.KEY_TOKEN);
		LoginSession session = LoginSession.getInstance(context);
		UserInfo user = session.getUser();
		String unitId = user.getUnitId();
		String url = ApiUrls.getCancelClientUrl(user.getId(), 
								user.getPuid(),
								unitId, 
								"" + ClientInfo.clientType, 
								client_token);
		
		task.execute(new String[]{url});
	}
	
	/**
	 * State 1 means the server accepted; the default 0 (nothing stored yet) and any other code
	 * read as false.
	 */
	public boolean isClientAdded(Context context) {
		int state = PushPrefs.getInt(context, PushPrefs.KEY_ADD_CLIENT_STATE);
		return state == 1;
	}

	public boolean isClientCancelled(Context context) {
		int state = PushPrefs.getInt(context, PushPrefs.KEY_CANCEL_CLIENT_STATE);
		return state == 1;
	}
	
}
