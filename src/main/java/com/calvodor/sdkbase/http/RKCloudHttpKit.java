/*
 * Builds SDK API calls as Request objects and hands them to the HttpKit instance to run. Each
 * public method sets a request type, a host, an endpoint path and a map of form parameters, then
 * picks the callback that receives the outcome. Most methods take the session and user name from
 * RKCloudImpl rather than from their arguments. The host is fixed when the singleton is first
 * built and changes only through setRootHost. The constructor reads RKCloudImpl.context, so that
 * context must be set before the first getInstance call.
 */
package com.calvodor.sdkbase.http;

import android.content.Context;
import android.text.TextUtils;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.foundation.common.util.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.impl.BaseHttpRequestType;
import com.calvodor.sdkbase.impl.BaseMessageManager;
import com.calvodor.sdkbase.impl.GetMessage;
import com.calvodor.sdkbase.impl.RKCloudImpl;

import java.util.HashMap;

import org.apache.http.HttpHost;

public class RKCloudHttpKit {
	private String TAG = getClass().getSimpleName();
	private static HttpKit mKit = null;
	// 包建单例实例对象，并保证系统唯一
	private static RKCloudHttpKit mInstance = null;
	private Context mContext = null;
	/**
	 * Profile calls use this host directly, and the message and chat calls use getApiHost. In the
	 * shown code both always point at the same object.
	 */
	private HttpHost rootHost = null;
	private HttpHost apiHost;
	private static final String HOST_URL = "api.cloud-service.example";

	private static final int HOST_PORT = 443;

	public HttpHost getApiHost() {
		return apiHost;
	}

	/**
	 * Lazy singleton with no locking. The first caller creates the instance, and that fixes the
	 * context and host read in the constructor.
	 */
	public static RKCloudHttpKit getInstance() {
		if (mInstance == null) {
			mInstance = new RKCloudHttpKit();
		}
		return mInstance;
	}

	private RKCloudHttpKit() {
		mKit = HttpKit.getInstance(RKCloudImpl.context);
		// The context is captured once, so later changes to RKCloudImpl.context are not seen by
		// this instance.
		mContext = RKCloudImpl.context;
		// A custom rootHost wins over the default, with RKCloudImpl.rootScheme and RKCloudImpl.rootPort.
		if (!TextUtils.isEmpty(RKCloudImpl.rootHost)) {//如果配置了其他服务器地址，则使用自定义的地址
			rootHost = new HttpHost(RKCloudImpl.rootHost, RKCloudImpl.rootPort, RKCloudImpl.rootScheme);
		} else {//使用默认的https
			rootHost = new HttpHost(HOST_URL, HOST_PORT, "https");
		}

		// apiHost aliases rootHost, so profile and message requests go to the same server.
		apiHost = rootHost;
	}

	public void getMyProfile(String key, String username, String pwd, String pkgnm, String os, String osv, String sdkver, String mf, String md, String cap) {
		Request request = new Request(BaseHttpRequestType.BASE_GET_PROFILE, rootHost, "/3.0/getProfile.do");
		HashMap<String, String> htprm = new HashMap<String, String>();
		htprm.put("key", key);
		htprm.put("username", username);
		htprm.put("pwd", pwd);
		htprm.put("pkgnm", pkgnm);
		htprm.put("os", os);
		htprm.put("osv", osv);
		htprm.put("sdkver", sdkver);
		htprm.put("mf", mf);
		htprm.put("md", md);
		htprm.put("cap", cap);

		HashMap<String, String> userMap = new HashMap<String, String>();
		userMap.put("userName", username);
		userMap.put("pwd", pwd);
		// userMap is not sent to the server. It rides along in request.obj with the user name and
		// password, stored under the key userName rather than the wire name username.
		request.obj = userMap;
		request.params = htprm;
		request.mHttpCallback = BaseHttpManager.getInstance();
		mKit.execute(request);
	}

	public void updateMyProfile(String session, String key, String username, String pwd, String pkgnm, String os, String osv, String sdkver, String mf, String md, String cap, String mid) {
		// Differs from getMyProfile only in its request type, the session sent as ss and the
		// optional mid.
		Request request = new Request(BaseHttpRequestType.BASE_UPDATE_PROFILE, rootHost, "/3.0/getProfile.do");
		HashMap<String, String> htprm = new HashMap<String, String>();
		htprm.put("ss", session);
		htprm.put("key", key);
		htprm.put("username", username);
		htprm.put("pwd", pwd);
		htprm.put("pkgnm", pkgnm);
		htprm.put("os", os);
		htprm.put("osv", osv);
		htprm.put("sdkver", sdkver);
		htprm.put("mf", mf);
		htprm.put("md", md);
		htprm.put("cap", cap);

		HashMap<String, String> userMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(mid)) {// mid不为空时才增加mid
			htprm.put("mid", mid);
			userMap.put("mid", mid);
		}
		userMap.put("userName", username);
		userMap.put("pwd", pwd);
		request.obj = userMap;
		request.params = htprm;
		request.mHttpCallback = BaseHttpManager.getInstance();
		mKit.execute(request);
	}

	public void sendUserDefinedMsg(String uid, final String context, String label, final RKCloudImpl.RKCloudSendUserMsgCallBack callBack) {
		// The parameter named context is the message body and goes out as content; label goes out
		// as key.
		Request request = new Request(BaseHttpRequestType.BASE_SEND_USER_MESSAGE, getApiHost(), "/3.0/sendUserMsg.do");
		request.params = new HashMap<String, String>();
		// 接口规定
		request.params.put("username", RKCloudImpl.getUserName());
		request.params.put("dst", uid);
		request.params.put("key", label);
		request.params.put("content", context);
		request.mHttpCallback = new HttpCallback() {

			@Override
			public void onThreadResponse(Result rs) {
				// Maps the server code to the caller's code. 0 calls onSuccess with null, 1007 is
				// reported as 1002, and any other non-zero code becomes 1, so 1010 reaches
				// onFailed as 1. With a null callBack the outcome is dropped.
				if (rs.getResultCode() == 0) {
					if (callBack != null) {
						callBack.onSuccess(null);
					}
				} else {
					int resultCode = 1; // 发送失败
					if (rs.getResultCode() == 1007) {
						resultCode = 1002;
					}
					if (callBack != null) {
						callBack.onFailed(resultCode);
					}
				}
			}

			@Override
			public void onThreadProgress(Progress p) {
				// Progress is passed on unchanged, and only when a callback was given.
				if (callBack != null) {
					callBack.onThreadProgress(p);
				}
			}
		};
		mKit.execute(request);
	}

	public void ackMessage(long jl) {
		Request request = new Request(BaseHttpRequestType.BASE_ACK_MESSAGE, getApiHost(), "/3.0/ackMessage.do");
		request.params = new HashMap<String, String>();
		// 接口规定
		request.params.put("ss", RKCloudImpl.getSession());
		// jl goes out as its decimal string under sl, with the current session; BaseMessageManager
		// receives the outcome.
		request.params.put("sl", String.valueOf(jl));

		request.mHttpCallback = BaseMessageManager.getInstance();
		mKit.execute(request);
	}

	public void getMessage() {
		// Returns before config is used below to read the last message id.
		if (RKCloudImpl.config == null) {
			RKCloudLog.w(TAG, "getMessage do nothing, because config was null.");
			return;
		}

		// 判断当前是否需要调用获取消息接口
		if (getApiHost() == null) {
			RKCloudLog.w(TAG, "getMessage do nothing, because apiHost was null.");
			return;
		}

		// The stored highest message id, or 0 when none is stored, goes out as sl; l is the count
		// taken from GetMessage.
		long maxMessageId = RKCloudImpl.config.getLong("key_max_message_id", 0L);
		int limit = GetMessage.getInstance(mContext).getCountOfGetMessage();

		Request request = new Request(BaseHttpRequestType.BASE_GET_MESSAGE, getApiHost(), "/3.0/getMessage.do");
		request.params = new HashMap<String, String>();
		// 接口规定
		request.params.put("ss", RKCloudImpl.getSession());
		request.params.put("sl", String.valueOf(maxMessageId));
		request.params.put("l", String.valueOf(limit));

		// Every getMessage request shares this fixed id. An executor that deduplicates by
		// requesterId, such as SynRequest, can therefore treat repeated calls as one.
		request.requesterId = "RKCLOUD_GET_MESSAGE";
		request.requestType = Request.RequestType.MESSAGE;
		request.mHttpCallback = BaseMessageManager.getInstance();
		mKit.getMessageExecute(request);
	}

	/**
	 * Private helper. channel goes out as type and ptype as its decimal string, and a null
	 * callBack falls back to BaseMessageManager. It does nothing while RKCloudImpl.config is null.
	 */
	private void pushMessage(String tid, String channel, int ptype, String msg, HttpCallback callBack) {
		if (RKCloudImpl.config == null) {
			return;
		}

		Request request = new Request(BaseHttpRequestType.BASE_PUSH_MESSAGE, getApiHost(), "/3.0/pushMessage.do");
		request.params = new HashMap<String, String>();
		// 接口规定
		request.params.put("ss", RKCloudImpl.getSession());
		request.params.put("dst", tid);
		request.params.put("msg", msg);
		request.params.put("type", channel);
		request.params.put("ptype", ptype + "");

		request.mHttpCallback = callBack != null ? callBack : BaseMessageManager.getInstance();
		mKit.execute(request);
	}

	public void destroyClient() {
		mKit.clearHttpRequest();
	}

	public void realRequest(Request request, int ptype) {
		// A request may arrive with no params, in which case ss and ptype become its only
		// parameters. Any existing ss or ptype values are overwritten by put.
		if (request.params == null) {
			request.params = new HashMap<String, String>();
		}

		// 公用参数
		request.params.put("ss", RKCloudImpl.getSession());
		request.params.put("ptype", String.valueOf(ptype));

		mKit.execute(request);
	}

	/**
	 * 此接口可以直接把请求结果返回，不经过回调，并且同步执行
	 * @param request
	 * @param ptype
	 * @return
	 */
	public Result directChatRequest(Request request, int ptype) {
		// Adds the same common parameters as realRequest, but the Result comes back from
		// directRequest instead of going through a callback.
		if (request.params == null) {
			request.params = new HashMap<String, String>();
		}

		// 公用参数
		request.params.put("ss", RKCloudImpl.getSession());
		request.params.put("ptype", String.valueOf(ptype));

		return mKit.directRequest(request);
	}

	/**
	 * 中断请求
	 * @param requestId
	 */
	public void abortHttpRequest(String requestId) {
		mKit.abortHttpRequest(requestId);
	}

	/**
	 * 重新设置rootHost;
	 * @param rootUrl
	 */
	public void setRootHost(String rootUrl, int port) {
		// Uses RKCloudImpl.rootScheme even if the default https host was in use. Requests built
		// before this call keep the old host; requests built after it use the new one.
		rootHost = new HttpHost(rootUrl, port, RKCloudImpl.rootScheme);
		apiHost = rootHost;
	}

	/**
	 * 暂不使用，不做任何处理
	 * @param hostIp
	 */
	public void setApiHost(String hostIp) {
	}
}
