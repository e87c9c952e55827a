/*
 * Keeps the SDK's account session in static fields and drives its lifecycle from login to logout.
 * init checks its arguments and the running process, stores the credentials in BaseConfig, marks
 * the SDK ready and registers mCallBack with BaseHttpManager. mCallBack handles profile results:
 * it copies the server's JSON into the static fields, saves them to BaseConfig for offline
 * restarts, and starts the LPS connection. unInit and httpResponseOnAccountAbnormal tear this
 * state down. The limit getters read the server value first, then BaseConfig, then a fixed
 * default.
 */
package com.calvodor.sdkbase.impl;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.calvodor.android.lps.ConnectState;
import com.calvodor.android.lps.LPS;
import com.calvodor.android.lps.RKPushMessageListener;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.foundation.common.util.RKCloudLog;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.http.BaseHttpManager;
import com.calvodor.sdkbase.http.RKCloudHttpKit;
import com.calvodor.sdkbase.interfaces.InitCallBack;
import com.calvodor.sdkbase.interfaces.RKCloudFatalExceptionCallBack;
import com.calvodor.sdkbase.interfaces.RKCloudLogCallBack;
import com.calvodor.sdkbase.interfaces.RKCloudReceivedUserDefinedMsgCallBack;
import com.calvodor.sdkbase.thirdpush.ThirdPartPushManager;
import com.calvodor.sdkbase.util.BaseConfig;
import com.calvodor.sdkbase.util.SystemInfo;
import com.calvodor.sdkbase.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

public class RKCloudImpl {
	/**
	 * Type key for LPS.registerNPSMessageListener; the lps instance below is built from the same
	 * literal.
	 */
	private static final String TYPE = "vnd.android.calvodor.lps/rongkebasecloud";
	/**
	 * Application context stored by init. The log receiver, the LPS connection and the push logout
	 * all use it, so they must run after a successful init.
	 */
	public static Context context;
	/**
	 * session and uid come from the profile response or from BaseConfig; userName and pwd come
	 * from the request map carried in Result.obj.
	 */
	private static String enterprisekey, userName, pwd, uid, session;
	/**
	 * volatile so a status write made on one thread is seen by isSDKInitSuccess on others.
	 */
	private static volatile InitStatus initStatus = InitStatus.Idle;
	private static RKCloudFatalExceptionCallBack mAccountFatalCallBack;
	/**
	 * Server limits; 0 means unknown, and the getters then fall back to BaseConfig and a fixed
	 * default.
	 */
	private static int createGroupMaxNum;
	private static int groupUsersMaxNum;
	private static long mediaMmsMaxSize;
	private static int audioMmsDurationMaxNum;
	private static int videoMmsDurationMaxNum;
	/**
	 * Starts at 120 but is overwritten with 0 when a response lacks "revinter", so
	 * getRevokeMessageTimeout then falls back.
	 */
	private static long revokeMessageTimeout = 120;
	private static boolean isSupportHistoryMessage;
	private static final String SDK_VERSION = "3.2.5.44";
	public static RKCloudHttpKit rkCloudHttpKit;
	public static BaseConfig config;
	public static String rootHost;
	public static int rootPort;
	/** Scheme of a custom root host; the SDK's own server is reached over https. */
	public static String rootScheme = "https";
	private static boolean debugEnabled = false;
	private static InitCallBack mInitCallBack;
	private static final int MSG_WHAT_RKCLOUD_INIT = 0x01;
	/**
	 * Message callbacks keyed by message category; getMessageCallBacks hands this same map to the
	 * package.
	 */
	private static HashMap<Integer, RKCloud.MessageCallBack> messageCallBacks;
	/**
	 * Set once the push listener is registered, and also used as that method's lock.
	 */
	private static final AtomicBoolean registerMessageListener;
	/**
	 * Makes the fatal callback fire at most once; a successful profile result clears it so the
	 * next account failure is reported again.
	 */
	private static boolean mIsDoFatalCallBack = false;
	/**
	 * Seeded with 0 to 3 in the static block; TreeSet keeps them ascending for
	 * getRKCloudTypeString.
	 */
	private static TreeSet<Integer> rkCloudModelTypes = new TreeSet<Integer>();
	
	private static BroadcastReceiver internalBroadReceiver;
	private static boolean isRegistedLog = false;
	
	/**
	 * Registers or unregisters internalBroadReceiver at most once each, guarded by isRegistedLog;
	 * unregistering a receiver that was never registered would throw. Needs context to be set.
	 */
	private static synchronized void registerLogReciver(boolean on) {
		if (on) {
			if (isRegistedLog) {
				return;
			}
			isRegistedLog = true;
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(BROADRECEIVER_ACTION_LOG);
			// From API 33 a flag is passed, and RECEIVER_NOT_EXPORTED keeps broadcasts from other
			// apps out.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(internalBroadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(internalBroadReceiver, filter);
			}
		} else {
			if (!isRegistedLog) {
				return;
			}
			isRegistedLog = false;
			
			context.unregisterReceiver(internalBroadReceiver);
		}
	}
		
	private static final String TAG = RKCloudImpl.class.getSimpleName();	
	private static final LPS lps = new LPS("vnd.android.calvodor.lps/rongkebasecloud");
	
    /**
     * Applies a successful get-profile response. getString throws for a missing "api", "ss", "uid"
     * or "lps"; the exception is only printed, and the init callback is not invoked on that path.
     */
    private static void getProfileSuccessDo(Result result) {
		try {
            JSONObject jsonResult = new JSONObject(result.getJsonResult());
            rkCloudHttpKit.setApiHost(jsonResult.getString("api"));
            session = jsonResult.getString("ss");
            uid = jsonResult.getString("uid");
            createGroupMaxNum = jsonResult.optInt("groupmax", 0);
            groupUsersMaxNum = jsonResult.optInt("attendeemax", 0);
            // "mmsmax" is read as an int and widened to the long field.
            mediaMmsMaxSize = jsonResult.optInt("mmsmax", 0);
            revokeMessageTimeout = jsonResult.optLong("revinter", 0);
            // Any nonzero "suphis" counts as supported; if the key is absent the value is 0, so
            // false.
            isSupportHistoryMessage = jsonResult.optInt("suphis") == 0 ? false : true;
            // The duration limits are fixed at 60 and 10 whatever the response holds.
            audioMmsDurationMaxNum = 60;
            videoMmsDurationMaxNum = 10;
            
            @SuppressWarnings("unchecked")
			HashMap<String, String> hp = (HashMap<String, String>)result.obj;
            userName = hp.get("userName");
            pwd = hp.get("pwd");
            
            String lps = jsonResult.getString("lps");
			
			// Every value is persisted so doOfflineInit can rebuild the session when the server
			// answers with code 1.
			config.put("key_is_support_history", jsonResult.optInt("suphis", 0));
			config.put("key_user_session", session);
			config.put("key_api_host", jsonResult.getString("api"));
			config.put("key_user_name", userName);
			config.put("key_user_pwd", pwd);
			config.put("key_user_uid", uid);
			config.put("key_user_lps", lps);
			config.put("key_user_group_max", createGroupMaxNum);
			config.put("key_user_attend_max", groupUsersMaxNum);
			config.put("key_mediafile_size_max", mediaMmsMaxSize);
			config.put("key_duration_audiomms_max", audioMmsDurationMaxNum);
			config.put("key_duration_videomms_max", videoMmsDurationMaxNum);
			
			// The status is set before the callback so the callback already sees isSDKInitSuccess
			// as true.
			initStatus = InitStatus.Sucess;
            // CALL SDK初始化接口成功
           sendMessage(MSG_WHAT_RKCLOUD_INIT, 0);
            
            // The LPS value must contain a colon. For example, "a:b" gives "a" and "b" for the
            // second and third LPS arguments; without a colon, index 1 does not exist.
            String[] lps_params = lps.split(":");
            // init runs before startLPS, using the same uid, parts and session.
            RKCloudImpl.lps.init(RKCloudImpl.context, uid, lps_params[0], lps_params[1],
                        session, uid);
            RKCloudImpl.lps.startLPS(uid, lps_params[0], lps_params[1], session, uid);
            
            RKCloudLog.d(TAG, "init Result success. isSupportHistoryMessage = " + isSupportHistoryMessage);
            // Pulls pending messages over HTTP, then asks the third-party push provider for a
            // token.
            rkCloudHttpKit.getMessage();
            ThirdPartPushManager.getPush().requestToken();
        } catch (JSONException e) {
          e.printStackTrace();
        }
	}
    
    /**
     * Rebuilds the session from BaseConfig when the profile request returns code 1. An empty
     * stored session fails init with code 1 and resets the status to Idle.
     */
    private static void doOfflineInit() {
		RKCloudLog.d(TAG, "doOfflineInit--begin");

		String session = config.getString(
				"key_user_session", "");
		if (TextUtils.isEmpty(session)) {
			initStatus = InitStatus.Idle;
			sendMessage(MSG_WHAT_RKCLOUD_INIT, 1);
		} else {
			String api = config.getString("key_api_host", "");
			rkCloudHttpKit.setApiHost(api);
			userName = config.getString("key_user_name", "");
			pwd = config.getString("key_user_pwd", "");
			uid = config.getString("key_user_uid", "");
			// The stored "suphis" must equal exactly 1 to count as supported.
			isSupportHistoryMessage = config.getInt(
					"key_is_support_history", 0) == 1;
			
			RKCloudImpl.session = session;
			String lps = config.getString("key_user_lps", "");
			// The stored defaults are 50 groups, 500 attendees and 2097152 for media size; the
			// durations and revoke timeout are not restored here, so their getters fall back.
			createGroupMaxNum = config.getInt(
					"key_user_group_max", 50);
			groupUsersMaxNum = config.getInt(
					"key_user_attend_max", 500);
			mediaMmsMaxSize = config.getLong(
					"key_mediafile_size_max", 2097152L);
			
			RKCloudLog.d(
				TAG,
				"doOfflineInit--offline init Result success. isSupportHistoryMessage = "
						+ isSupportHistoryMessage);
			
			// As in the online path, the status is set before sendMessage, and LPS is started only
			// after the callback.
			initStatus = InitStatus.Sucess;
			// CALL SDK初始化接口成功
			sendMessage(MSG_WHAT_RKCLOUD_INIT, 0);
			
			String[] lps_params = lps.split(":");
			RKCloudImpl.lps.init(RKCloudImpl.context,
					uid, lps_params[0],
					lps_params[1], RKCloudImpl.session,
					uid);
			RKCloudImpl.lps.startLPS(uid, lps_params[0], lps_params[1],
					RKCloudImpl.session, uid);
		}
		RKCloudLog.d(TAG, "doOfflineInit--end");
	}
		
	/**
	 * An empty host or a port of 0 or less is ignored. The values stay in the public fields, and
	 * they reach the HTTP kit at once only if it already exists.
	 */
	public static void setRootHost(String host, int port) {
		if (TextUtils.isEmpty(host) || 0 >= port) {
			return;
		}
		
		rootHost = host;
		rootPort = port;
		if (null != rkCloudHttpKit) {
			rkCloudHttpKit.setRootHost(host, port);
		}
	}
	
	/**
	 * Sends one flag to this class, to LPS and to RKCloudLog, so all three log at the same level.
	 */
	public static void setDebugMode(boolean isEnable) {
		debugEnabled = isEnable;
		LPS.setDebug(isEnable);
		com.calvodor.foundation.common.util.RKCloudLog.setDebug(isEnable);
	}
	
	public static boolean getDebugMode() {
		return debugEnabled;
	}
	
	public static void setRKCloudLogCallBack(RKCloudLogCallBack callBack) {
		RKCloudLog.setRKCloudLogCallBack(callBack);
	}
	
	private static void registerMessageListener() {
		synchronized (registerMessageListener) {
			if (registerMessageListener.get()) {
				return;
			}
			registerMessageListener.set(true);
		LPS.registerNPSMessageListener(TYPE,
				new RKPushMessageListener() {

					@Override
					public void onReciveMessage(String type,
							String message) {
						RKCloudLog.d(TAG,
								"onReciveMessage---begin---received type = "
										+ type + ", message = " + message);
						if (!isSDKInitSuccess()) {
							RKCloudLog
									.w(TAG,
											"onReciveMessage type = "
													+ type
													+ ", but sdk not init sucess so do nothing.");
							return;
						}
						if (message.equals("NMN")) {
							if (isSDKInitSuccess()) {
								RKCloudLog
								.d(TAG,
										"onReciveMessage--received NMN, and call getMmessage()");
								rkCloudHttpKit.getMessage();
							} else {
								RKCloudLog.w(
										TAG,
										"onReciveMessage--received NMN, but RKCloud is uninit, so ingore.");
							}
							return;
						} else {
							BaseMessageManager.getInstance()
									.onReceivedMessage(message);
						}
						RKCloudLog.d(
							TAG,
							"onReciveMessage---end---received  type = "
									+ type + ", message = " + message);
					}

					@Override
					public void onReciveAuthResult(
							String type, boolean result) {
						RKCloudLog.i(TAG,
								"onReciveAuthResult result : " + result);
						if (!result) {
							httpResponseOnAccountAbnormal(1011);
						}
					}

					@Override
					public void onConnectionChange(String type,
							ConnectState state) {
						RKCloudLog.i(TAG,
								"onConnectionChange state : " + state);
						if (ConnectState.CONNECTED == state) {
                            if (!isSDKInitSuccess()) {
                                RKCloudLog
                                    .w(TAG,
                                        "onConnectionChange notify, but not init; so  just return.");
                                return;
                            }
							rkCloudHttpKit
									.getMessage();
						}
					}
				});
		}
	}

	/**
	 * Stores the application context even when other arguments are invalid. A missing argument
	 * yields onFail(3), or nothing at all if the callback itself is null.
	 */
	public static synchronized void init(Context context,
			String username, String password, InitCallBack initCallBack) {
		if (null != context) {
			RKCloudImpl.context = context.getApplicationContext();
			com.calvodor.foundation.common.util.RKCloudLog.setContext(context.getApplicationContext());
			LPS.setContext(context.getApplicationContext());
		}
		
		RKCloudLog.d(TAG, "-----------------init sdk--begin------------------------sdk_ver : " + SDK_VERSION);
		if (context == null
				|| TextUtils.isEmpty(username)
				|| TextUtils.isEmpty(password) || initCallBack == null) {
			if (initCallBack != null) {
				initCallBack.onFail(3);
			}
			RKCloudLog.w(TAG, "init sdk--some params are empty.");
			return;
		} 
		// Names are kept lowercase and trimmed, so " Bob" and "bob" are the same account in the
		// comparison below.
		username = username.toLowerCase(Locale.US).trim();
		// Returns silently, with no callback, when not running in the app's main process.
		if (!shouldInit(RKCloudImpl.context)) {
            RKCloudLog
                    .w(TAG,
                            "init sdk--Application on start by Other service, ingore. ");
			return;
		}
		
		// A second call while one is in progress gets no callback.
		if (initStatus == InitStatus.Progress) {
			RKCloudLog.w(TAG, "init sdk--RKCloud is Progressing, so return.");
			return;
		}
		if (initStatus == InitStatus.Sucess) {
			RKCloudLog.w(TAG, "init sdk--RKCloud has been initialized.");
			String name = "";
			if (config != null) {
				name = config.getString("key_user_name", "");
			}

			// The same user re-initialising just gets onSuccess; a different name tears the old
			// session down first.
			if (name.equalsIgnoreCase(username)) {
				initCallBack.onSuccess();

				RKCloudLog.w(TAG, "init sdk--RKCloud has been success, so return.");

				return;
			}
			RKCloudLog.d(TAG,
					"init sdk--username changed, so exeute unInit function, and name before: "
							+ name + ", after: " + username);

			// unInit clears BaseConfig, so the writes below start from an empty store.
			RKCloudImpl.unInit();
		}
		
		RKCloudLog.d(TAG, "-----------------init sdk--begin[2]------------------------");
		RKCloudLog.d(TAG, "init sdk--context=" + RKCloudImpl.context);
		mInitCallBack = initCallBack;
		
		// Creates or fetches the shared singletons; the static getters read config and
		// rkCloudHttpKit, so they are only usable after this point.
		config = BaseConfig.getInstance();
		rkCloudHttpKit = RKCloudHttpKit.getInstance();
		BaseMessageManager.getInstance();
		// Picks up the previously stored name, which is empty after unInit, until a profile result
		// replaces it.
		userName = config.getString("key_user_name", "");
		RKCloudLog.d(TAG, String.format("init sdk--userName=%s pwd=%s package=%s OsName=%s OsVersion=%s Manufacturer=%s DeviceModel=%s RKCloudType=%s",
				username, "******", SystemInfo.getPackage(context), SystemInfo.getOsName(), SystemInfo.getOsVersion(), SystemInfo.getManufacturer(), SystemInfo.getDeviceModel(), getRKCloudTypeString()));
		
		initStatus = InitStatus.Progress;
		// Profile responses from BaseHttpManager now reach mCallBack.
		BaseHttpManager.getInstance().setCallBack(mCallBack);
		
		config.put("key_user_name", username);
		config.put("key_user_pwd", password);
		// The status goes straight to Sucess and onSuccess runs here; later profile results reach
		// mCallBack and refresh the state.
		initStatus = InitStatus.Sucess;
		initCallBack.onSuccess();
		RKCloudLog.d(TAG, "-----------------init sdk--end------------------------");
	}
	
	/**
	 * Stops third-party push and, when a session, a registration id and an API host are all known,
	 * logs the registration out on the server. Both steps run even when the status is already
	 * Idle, because that check comes after them.
	 */
	public static void unInit() {
		String lastRegisterId = "";
		String sessionId = null;
		if (null != config) {
			lastRegisterId = config.getString(
					"key_last_xiaomi_registerid", "");
			sessionId = config.getString("key_user_session", "");
		}
		// Gets "" as the registration id when config was never created.
		ThirdPartPushManager.getPush().stopPush(lastRegisterId);
		HttpHost host = null;
		if (null != rkCloudHttpKit) {
			host = rkCloudHttpKit.getApiHost();
		}
		
		if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(lastRegisterId) && null != host) {
			RKCloudLog.i(TAG, "logout third push.");
			LogoutManager.getInstance().logout(context, host.getHostName(), host.getPort(), lastRegisterId, sessionId);
		}
		if (initStatus == InitStatus.Idle) {
			RKCloudLog
					.w(TAG,
							"-----------------sdk unInit----but status was idle-------------------");
			return;
		}
		// Resets the status first, so listeners that check isSDKInitSuccess ignore late events
		// during teardown.
		initStatus = InitStatus.Idle;
		RKCloudLog.w(TAG, "-----------------sdk unInit-----------------------");
		if (config != null) {
			// Clearing BaseConfig also drops the stored session and registration ids, so the
			// getters fall back to their defaults, except for limits still held in the static
			// fields.
			config.clear();
		}
		if (null != rkCloudHttpKit) {
			rkCloudHttpKit.destroyClient();
		}
		lps.unInit();
		if (null != context && null != internalBroadReceiver) {
            registerLogReciver(false);
		}

		// Only the identity strings are blanked; the limit fields and mInitCallBack keep their
		// values.
		session = "";
		userName = "";
		pwd = "";
	    uid = "";
	}
	
		public static void setOnRKCloudReceivedUserDefinedMsgCallBack(
				RKCloudReceivedUserDefinedMsgCallBack callBack) {
			BaseHttpManager.getInstance().setOnRKCloudReceivedUserDefinedMsgCallBack(callBack);
		}
		
		/**
		 * A null callback removes the entry for that category; a non-null one replaces any earlier
		 * callback.
		 */
		public static void setMessageCallBack(int msgCateType,
				RKCloud.MessageCallBack callBack) {
			if (callBack == null) {
				messageCallBacks.remove(msgCateType);
			} else {
				messageCallBacks.put(msgCateType, callBack);
			}
		}
	
	/**
	 * Lifecycle states; isSDKInitSuccess treats only Sucess as ready.
	 */
	private enum InitStatus {
		Idle, Progress, Fail, Sucess
	}
	
	static {
		// Static initialisers run in textual order, so rkCloudModelTypes, created in its
		// declaration, already exists when it is seeded here.
		messageCallBacks = new HashMap<Integer, RKCloud.MessageCallBack>();
		registerMessageListener = new AtomicBoolean(false);
		rkCloudModelTypes.add(0);
		rkCloudModelTypes.add(1);
		rkCloudModelTypes.add(2);
		rkCloudModelTypes.add(3);
	}
	
	public static boolean isSDKInitSuccess() {
		return initStatus == InitStatus.Sucess;
	}

	public static HttpHost getAPIHost() {
		return rkCloudHttpKit != null ? rkCloudHttpKit.getApiHost() : null;
	}
	
	public static String getSession() {
		return session;
	}
	
	/**
	 * Falls back to BaseConfig when the field is empty, which requires init to have created
	 * config.
	 */
	public static String getUserName() {
		return TextUtils.isEmpty(userName)?
				config.getString("key_user_name", ""): userName;
	}
	
	public static String getPwd() {
		return TextUtils.isEmpty(pwd)? 
				config.getString("key_user_pwd", ""): pwd;
	}
	
	public static String getUid() {
		return uid;
	}
	
	/**
	 * Example: no server value (0) and nothing stored (0) gives 50; a stored 30 gives 30.
	 */
	public static int getMaxNumOfCreateGroups() {
		if (createGroupMaxNum > 0) {
			return createGroupMaxNum;
		} else {
			int maxNum = (config != null ? config.getInt(
					"key_user_group_max",
					0) : 0);
			return maxNum > 0 ? maxNum
					: 50;
		}
	}
	
	/**
	 * The final fallback here is 100.
	 */
	public static int getMaxNumOfGroupUsers() {
		if (groupUsersMaxNum > 0) {
			return groupUsersMaxNum;
		} else {
			int maxNum = (config != null ? config.getInt(
					"key_user_attend_max",
					0) : 0);
			return maxNum > 0 ? maxNum : 100;
		}
	}
	
	public static long getMediaMmsMaxSize() {
		if (mediaMmsMaxSize > 0) {
			return mediaMmsMaxSize;
		} else {
			long size = (config != null ? config.getLong(
					"key_mediafile_size_max", 0L) : 0L);
			return size > 0 ? size : 2097152L;
		}
	}
	
	/**
	 * Example: server value 60 is returned directly; after a process restart with no profile
	 * result, the stored value or 60 is used.
	 */
	public static int getAudioMmsMaxDuration() {
		if (audioMmsDurationMaxNum > 0) {
			return audioMmsDurationMaxNum;
		} else {
			// 未获得服务器值，取本地配置文件的值，configduration如果也没值，就取默认时长
			int configDuration = (config != null ? config.getInt(
					"key_duration_audiomms_max", 0) : 0);
			return configDuration > 0 ? configDuration
					: 60;
		}
	}
	
	public static int getVideoMmsMaxDuration() {
		if (videoMmsDurationMaxNum > 0) {
			return videoMmsDurationMaxNum;
		} else {
			// 未获得服务器值，取本地配置文件的值，configduration如果也没值，就取默认时长
			int configDuration = (config != null ? config.getInt(
					"key_duration_videomms_max", 0) : 0);
			return configDuration > 0 ? configDuration
					: 10;
		}
	}
	
	/**
	 * Example: a response without "revinter" stores 0, so the result is the BaseConfig value or,
	 * failing that, 120.
	 */
	public static long getRevokeMessageTimeout() {
		if (revokeMessageTimeout > 0) {
			return revokeMessageTimeout;
		} else {
			long timeout = (config != null ? config.getLong(
					"key_revoke_message_timeout", 0L) : 0L);
			return timeout > 0 ? timeout : 120L;
		}
	}
	
	public static boolean isSupportHistoryMessage() {
		RKCloudLog.v(TAG, "isSupportHistoryMessage : " + isSupportHistoryMessage);
		return isSupportHistoryMessage;
	}
	
	public static void setOnRKCloudFatalExceptionCallBack(
			RKCloudFatalExceptionCallBack callBack) {
		mAccountFatalCallBack = callBack;
	}

	/**
	 * Routes HTTP results by request type. Get-profile code 0 applies the response, code 1 falls
	 * back to cached data, and any other code fails init with a mapped code. Update-profile code 0
	 * reapplies the profile; 1010 and 1011 end the session, and other codes are ignored.
	 */
	private static BaseHttpManager.CallBack mCallBack = new BaseHttpManager.CallBack() {

		@Override
		public void doCallBack(Result result) {
			RKCloudLog.d(TAG, "-----------------base:result[getProfile]--begin------------------------");
			RKCloudLog.d(TAG, "base:result[getProfile]--opCode=" + result.getResultCode());
			// Runs on every result; registerLogReciver makes repeat calls do nothing.
			registerLogReciver(true);
			if (BaseHttpRequestType.BASE_GET_PROFILE == result.getType()) { // 获取用户信息
				if (result.getResultCode() == 0) {
					getProfileSuccessDo(result);
					mIsDoFatalCallBack = false;
				} else if (result.getResultCode() == 1) {
					doOfflineInit();
				} else {
					userName = "";
					initStatus = InitStatus.Idle;
					// Example: server code 1010 reaches the caller as onFail(1003).
					sendMessage(MSG_WHAT_RKCLOUD_INIT, getHttpResultFailOpCode(result.getResultCode()));
				}
			}
			else if (BaseHttpRequestType.BASE_UPDATE_PROFILE == result
						.getType()) { // 修改用户信息
					// 修改Session,uid , 启动lps
					if (result.getResultCode() == 0) {
						try {
							JSONObject jsonResult = new JSONObject(
									result.getJsonResult());
							
				
							rkCloudHttpKit.setApiHost(jsonResult
									.getString("api"));
							
							
							session = jsonResult.getString("ss");
							uid = jsonResult.getString("uid");
							createGroupMaxNum = jsonResult.optInt("groupmax", 0);
							groupUsersMaxNum = jsonResult.optInt("attendeemax", 0);
							mediaMmsMaxSize = jsonResult.optInt("mmsmax", 0);
							revokeMessageTimeout = jsonResult.optLong("revinter", 0);
							isSupportHistoryMessage = jsonResult.optInt("suphis") == 0 ? false : true;
							audioMmsDurationMaxNum = 60;
							videoMmsDurationMaxNum = 10;							
							@SuppressWarnings("unchecked")
							HashMap<String, String> hp = (HashMap<String, String>)(result.obj) ; // 获得MID
							
							userName = hp.get("userName");
				            pwd = hp.get("pwd");
				            
				            // The registration id that was just sent becomes the "last" id, which
				            // onReceiveToken compares new tokens against.
				            String mid = hp.get("mid");
				            if (!TextUtils.isEmpty(mid)) {
				            	config.put("key_last_xiaomi_registerid", mid);
				            	LogoutManager.getInstance().clearCache(context, mid);
				            }
				            
				            String lps = jsonResult.getString("lps");
							
							config.put("key_is_support_history", jsonResult.optInt("suphis", 0));
							config.put("key_user_session", session);
							config.put("key_api_host", jsonResult.getString("api"));
							config.put("key_user_name", userName);
							config.put("key_user_pwd", pwd);
							config.put("key_user_uid", uid);
							config.put("key_user_lps", lps);
							config.put("key_user_group_max", createGroupMaxNum);
							config.put("key_user_attend_max", groupUsersMaxNum);
							config.put("key_mediafile_size_max", mediaMmsMaxSize);
							config.put("key_duration_audiomms_max", audioMmsDurationMaxNum);
							config.put("key_duration_videomms_max", videoMmsDurationMaxNum);
							
							// Unlike the get-profile path, no init callback is sent here.
							initStatus = InitStatus.Sucess;
				            
				            String[] lps_params = lps.split(":");
					        RKCloudImpl.lps.init(RKCloudImpl.context, uid, lps_params[0], lps_params[1],
					        		session, uid);
					        RKCloudImpl.lps.startLPS(uid, lps_params[0], lps_params[1], session, uid);
					        RKCloudLog.d(TAG, "init Result success. isSupportHistoryMessage = " + isSupportHistoryMessage);
					        rkCloudHttpKit.getMessage();
					        mIsDoFatalCallBack = false;
					        
					        // If a newer token arrived while this update was in flight, meaning
					        // the stored new id differs from the one just sent, the profile is
					        // updated again with it.
					        if (!TextUtils.isEmpty(config.getString("key_new_xiaomi_registerid", "")) && !config.getString("key_new_xiaomi_registerid", "").equals(hp.get("mid"))) {
					        	rkCloudHttpKit.updateMyProfile(session, enterprisekey, userName, pwd, SystemInfo.getPackage(context), SystemInfo.getOsName(), SystemInfo.getOsVersion(), SDK_VERSION, SystemInfo.getManufacturer(), SystemInfo.getDeviceModel(), getRKCloudTypeString(), config.getString("key_new_xiaomi_registerid",""));
					        }
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (1011 == result.getResultCode()) {
						httpResponseOnAccountAbnormal(result.getResultCode());
					} else if (1010 == result.getResultCode()) {
						httpResponseOnAccountAbnormal(result.getResultCode());
					}
				}
			RKCloudLog.d(TAG, "-----------------base:result[getProfile]--end------------------------");
			}
	};
	
	// 异常，进行反初始化,并且给调用者回调
		public static synchronized void httpResponseOnAccountAbnormal(int resultCode) { // Session失效调用的函数
			RKCloudImpl.unInit();
			int error;
			if (null != mAccountFatalCallBack) {
				if (!mIsDoFatalCallBack) {
					switch (resultCode) {
					case 1011:
						error = 1;
						break;
					default:
						error = 2;
						break;
					}
					mAccountFatalCallBack.onRKCloudFatalException(error);
					mIsDoFatalCallBack = true;
				} else {
					RKCloudLog.w(TAG, "session error is callback");
				}
			}
		}
		
		
		/**
		 * Returns the live map, so changes made through setMessageCallBack are visible to callers.
		 */
		static HashMap<Integer, RKCloud.MessageCallBack> getMessageCallBacks() {
			return messageCallBacks;
		}
		
		private static String getRKCloudTypeString() {
			rkCloudModelTypes.comparator();
			// The model types are joined with "," in ascending order.
			return Tools.join(rkCloudModelTypes.toArray(), ",");
		}

	/**
	 * Calls the init callback directly on the calling thread. Only MSG_WHAT_RKCLOUD_INIT is
	 * handled; 0 means success, and any other value is passed to onFail as is.
	 */
	private static void sendMessage(int message, int result) {
		if (message == MSG_WHAT_RKCLOUD_INIT && mInitCallBack != null) {
			if (result == 0) {
				mInitCallBack.onSuccess();
			} else {
				mInitCallBack.onFail(result);
			}
		}
	}
	
		// 获取http返回值为非成功时的opCode操作码，init操作中的回调
		private static int getHttpResultFailOpCode(int resultCode) { // resultCode是指http请求返回的代码
			int retOpCode;
			switch (resultCode) {

			case 1003:
				retOpCode = 1001;
				break;
			case 1010:
				retOpCode = 1003;
				break;
			case 1999:
				retOpCode = 1004;
				break;
			default:
				retOpCode = 1;
				break;
			}
			return retOpCode;
		}

	public interface RKCloudSendUserMsgCallBack {

		public void onSuccess(Object userData);

		public void onThreadProgress(Progress progress);

		public void onFailed(int opCode);
	}
	
	/**
	 * True only when this PID's process name equals the package name. For example, a secondary
	 * process named "pkg:remote" returns false.
	 */
	private static boolean shouldInit(Context context) {
	    ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
	    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	    String mainProcessName = context.getPackageName();
	    int myPid = android.os.Process.myPid();
	    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
	        if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Package-visible so other classes in this package can build the log intents that the receiver
	 * below reads.
	 */
	static final String BROADRECEIVER_ACTION_LOG = "action_remote_log";
	
	static final String BROADRECEIVER_ACTION_LOG_KEY_LEVEL = "remote_log_key_level";
	static final String BROADRECEIVER_ACTION_LOG_KEY_TAG = "remote_log_key_tag";
	static final String BROADRECEIVER_ACTION_LOG_KEY_CONTENT = "remote_log_key_content";
	
	static {
		// Forwards each log broadcast to RKCloudLog, using Log.DEBUG when the intent carries no
		// level.
		internalBroadReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction(); 
				if (BROADRECEIVER_ACTION_LOG.equals(action)) {
					RKCloudLog.log(intent.getIntExtra(BROADRECEIVER_ACTION_LOG_KEY_LEVEL, Log.DEBUG), 
							intent.getStringExtra(BROADRECEIVER_ACTION_LOG_KEY_TAG), 
							intent.getStringExtra(BROADRECEIVER_ACTION_LOG_KEY_CONTENT));
				}
			}
		};
	}
	
	/**
	 * Ignores empty tokens and calls made before config exists. A token equal to the last
	 * registered id changes nothing. Otherwise the token is saved as the new id, and when the SDK
	 * is ready it is sent in a profile update and push is started.
	 */
	public static void onReceiveToken(String token) {
			RKCloudLog.i(TAG, "recive token : " + token);
			if (!TextUtils.isEmpty(token)) {
				if (null == config) {
					RKCloudLog
							.w(TAG, "recive token : " + token + ", but config was null.");
					return;
				}
				if (!token
						.equals(config
								.getString("key_last_xiaomi_registerid", ""))) {
					config.put("key_new_xiaomi_registerid", token);
					if (initStatus == InitStatus.Sucess) {
						rkCloudHttpKit.updateMyProfile(session, enterprisekey, userName, pwd, SystemInfo.getPackage(context), SystemInfo.getOsName(), SystemInfo.getOsVersion(), SDK_VERSION, SystemInfo.getManufacturer(), SystemInfo.getDeviceModel(), getRKCloudTypeString(), token);
						ThirdPartPushManager.getPush().startPush();
					}
				}
			}
	}
	
	/**
	 * Only passes the credentials on to ThirdPartPushManager.
	 */
	public static void setMiPushAppIdAndAppKey(String appId, String appKey) {
        ThirdPartPushManager.setMiPushAppIdAndAppKey(appId, appKey);
    }
	
	public static void setHuaweiPushAppId(String appId) {
		ThirdPartPushManager.setHuaweiAppId(appId);
	}
	
	/**
	 * Has no effect before init creates config; an empty name removes the stored value.
	 */
	public static void setNotificationDisplayName(String name) {
		if (null != config) {
			if (TextUtils.isEmpty(name)) {
				config.remove("key_notification_name");
			} else {
				config.put("key_notification_name", name);
			}
		}
	}
	
	/**
	 * Returns null both before init and when no name has been set.
	 */
	public static String notificationDisplayName() {
		if (null != config) {
			return config.getString("key_notification_name", null);
		}
		
		return null;
	}
}
