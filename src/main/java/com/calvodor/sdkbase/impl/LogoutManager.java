/*
 * Queues logout calls so they survive process restarts and retries them in the background. logout
 * appends a JSON record, with a fresh id and zeroed error counters, to a list persisted under
 * "key.logout.request" in CommonConfig, then signals a handler on a dedicated thread; systemWakeUp
 * sends the same signal. The handler parses the list, posts each request to /3.0/logOut.do, and
 * then merges the outcomes back into the stored list. init must run before the handler is used,
 * and every read-modify-write of the stored list holds the singleton's lock.
 */
package com.calvodor.sdkbase.impl;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Request;
import com.calvodor.android.http.RequestTask;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.android.lps.util.NetWorkUtil;
import com.calvodor.foundation.common.util.RKCloudLog;
import com.calvodor.sdkbase.util.CommonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutManager {

	private static final String TAG = LogoutManager.class.getSimpleName();

	private static LogoutManager INSTANCE = new LogoutManager();

	/**
	 * Limit on responses whose code was -1; a request whose count has reached it is dropped at the
	 * next merge.
	 */
	private static final int MAX_IO_ERROR_CNT = 10 * 1000;

	/**
	 * Limit on responses with any code other than 200, 404 or -1.
	 */
	private static final int MAX_SERVER_ERROR_CNT = 1000;

	public static LogoutManager getInstance() {
		return INSTANCE;
	}

	private LogoutManager() {
	}
	
	private CommonConfig commconfig;
	
	private RequestHandler requestHandler;

	private static final int WHAT_DO_REQUEST = 1;
	
	private static final int WHAT_RE_DO_REQUEST = 2;
	
	private Context context;
	
	/**
	 * Runs init on a new thread so the caller does not wait for the config and handler thread to
	 * be created, then triggers a pass. A null con falls back to the saved application context;
	 * the call returns only when neither exists.
	 */
	public void systemWakeUp(final Context con) {
		if (con == null && context == null) {
			return;
		}
		
		new Thread(new Task(con == null ? context : con) {

			@Override
			public void run() {
				init(this.con);
				
				requestHandler.sendEmptyMessage(WHAT_DO_REQUEST);
			}
		}).start();;
	}
	
	/**
	 * Removes the whole queued list. A pass already running keeps its in-memory copies, but its
	 * merge reads the now-empty stored list and so writes back only requests added afterwards.
	 */
	public void clearCache(final Context con, String appKey) {
		if (con == null && context == null) {
			return;
		}
		
		init(con);
		
		synchronized (INSTANCE) {
			commconfig.remove("key.logout.request");
		}
		
	}
	
	/**
	 * Appends one record per call, even for a host and token already queued; each record gets its
	 * own UUID, so the handler's map keys do not collide. On JSONException nothing is stored or
	 * sent.
	 */
	public void logout(final Context con, String host, int port, String tocken, String session) {
		
		if (con == null && context == null) {
			return;
		}
		
		init(con);
		
		synchronized (INSTANCE) {
			JSONObject defJson = new JSONObject();
			try {
				defJson.put("id", UUID.randomUUID().toString());
				defJson.put("host", host);
				defJson.put("tocken", tocken);
				defJson.put("port", port);
				defJson.put("io_error_cnt", 0);
				defJson.put("server_error_cnt", 0);
				defJson.put("session", session);
				
				// Reading and rewriting under the lock stops a concurrent merge in process from
				// overwriting this append.
				JSONArray array = new JSONArray(commconfig.getString("key.logout.request" , "[]"));
				
				array.put(defJson);
				
				commconfig.put("key.logout.request", array.toString());
			} catch (JSONException e) {
				RKCloudLog.w(TAG, "logout data error", e);
				return;
			}
		}
		
		requestHandler.sendEmptyMessage(WHAT_DO_REQUEST);
	}
	
	/**
	 * Synchronized on this, which is INSTANCE, so it shares the lock used around the stored list.
	 * Only the first call, while commconfig is null, creates the config and the HandlerThread, and
	 * that call needs a non-null con; later calls ignore con.
	 */
	private synchronized void init(Context con) {
		if (commconfig == null) {
			this.context = con.getApplicationContext();
			commconfig = new CommonConfig(this.context);
			
			// Every pass runs on this one thread, so process never overlaps with itself.
			HandlerThread thread = new HandlerThread("logoutrequest");
			thread.start();
			requestHandler = new RequestHandler(thread.getLooper());
		}
	}
	
	/**
	 * Lets the anonymous Runnable in systemWakeUp carry the context chosen by its caller.
	 */
	private abstract class Task implements Runnable {
		final Context con;

		public Task(Context con) {
			super();
			this.con = con;
		}

	}

	/**
	 * Both message codes lead to the same pass, because msg.what is never inspected.
	 */
	private class RequestHandler extends Handler {
		
		
		RequestHandler(Looper loop) {
			super(loop);
		}
		
		/**
		 * Takes a snapshot under the lock and parses it outside. A malformed entry or a missing
		 * field empties the whole result instead of leaving it partly filled, and an empty result
		 * makes process return without touching storage.
		 */
		private Map<String, TockenRequest> getReqList() {
			String reqStr = "";
			synchronized (INSTANCE) {
				reqStr = commconfig.getString("key.logout.request" , "[]");	
			}

			Map<String, TockenRequest> reqList = new HashMap<String, TockenRequest>();
			
			try {
				JSONArray array = new JSONArray(reqStr);
				JSONObject defJson;
				TockenRequest treq;
				for(int i = 0, l = array.length(); i < l; i++) {
					defJson = array.getJSONObject(i);
					
					treq = new TockenRequest();
					treq.id = defJson.getString("id");
					treq.host = defJson.getString("host");
					treq.tocken = defJson.getString("tocken");
					treq.port = defJson.getInt("port");
					treq.ioErrorCnt = defJson.getInt("io_error_cnt");
					treq.serverErrorCnt = defJson.getInt("server_error_cnt");
					treq.session = defJson.getString("session");
					
					reqList.put(treq.id, treq);
				}
			} catch (Exception e) {
				RKCloudLog.w(TAG, "handler request", e);
				reqList.clear();
			}
			return reqList;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			process();
		}
		
		/**
		 * Requests are sent one after another outside the lock, so logout callers are not blocked
		 * during network I/O; the lock is taken only for the merge.
		 */
		private void process() {
			Map<String, TockenRequest> reqList = getReqList();
			
			if (reqList.size() == 0) {
				return;
			}
			
			for(TockenRequest treq : reqList.values()) {
				processReq(treq);
			}
			
			// Merge results with the stored list, keeping requests added meanwhile and unfinished ones
			synchronized (INSTANCE) {
				List<TockenRequest> reqFirst = new ArrayList<TockenRequest>();
				
				TockenRequest treq = null;
				boolean needRedo = false;
				// The stored list is read again here. Iterating it keeps entries added during the
				// sends, which are not in reqList, and drops entries that clearCache removed
				// meanwhile.
				for(Map.Entry<String, TockenRequest> entry : getReqList().entrySet()) {
					treq = reqList.get(entry.getKey());
					if (treq == null) {
						reqFirst.add(entry.getValue());
					} else {
						
						// Uses AND, so a request is dropped once either counter has reached
						// its limit, for example 10000 IO errors or 1000 server errors.
						if (!treq.sucess && (treq.ioErrorCnt < MAX_IO_ERROR_CNT && treq.serverErrorCnt < MAX_SERVER_ERROR_CNT)) {
							reqFirst.add(treq);
							 // A retry is scheduled only when some kept request's counters changed
							 // in this pass. With the network down, processReq returned early, the
							 // counters are unchanged, and no retry is queued, so the next attempt
							 // waits for systemWakeUp or logout.
							 if (treq.ioErrorCnt != entry.getValue().ioErrorCnt || treq.serverErrorCnt != entry.getValue().serverErrorCnt) {
								 needRedo = true;
							 }
						}
						
					}
				}
				
				JSONArray array = new JSONArray();
				for(TockenRequest req : reqFirst) {

					try {
						array.put(req.toJson());
					} catch (JSONException e) {
						RKCloudLog.w(TAG, "process", e);
					}
				}
				
				commconfig.put("key.logout.request", array.toString());
				
				// 3 * 60 * 1000 = 180000 ms, or three minutes. The hasMessages check keeps at most
				// one retry pending.
				if (reqFirst.size() > 0 && needRedo) {
					if (!hasMessages(WHAT_RE_DO_REQUEST)) {
						sendEmptyMessageDelayed(WHAT_RE_DO_REQUEST, 3 * 60 * 1000);
					}
				}
				
			}
			
		}
		
		/**
		 * Leaves the request untouched, with no counter change, when there is no network. Sends
		 * over https with the session as "ss" and the token as "mid". task.run() executes on this
		 * handler thread instead of a new one.
		 */
		private void processReq(final TockenRequest treq) {
			if (!NetWorkUtil.isNetworkAvailable(context)) {
				return;
			}
			
			Request request = new Request(1000, new HttpHost(treq.host,
                    treq.port, "https"),
                    "/3.0/logOut.do");
			request.requesterId = UUID.randomUUID().toString();
			request.params.put("ss", treq.session);
			request.params.put("mid", treq.tocken);

			request.mHttpCallback = new HttpCallback() {

				@Override
				public void onThreadResponse(Result result) {
					
					// Both 200 and 404 mark the request done, so it leaves the queue at the merge.
					// A code of -1 counts as an IO error and any other code as a server error.
					if (HttpStatus.SC_OK == result.getHttpCode() || HttpStatus.SC_NOT_FOUND == result.getHttpCode()) {
						treq.sucess = true;
					} else if (-1 == result.getHttpCode()) {
						treq.ioErrorCnt++;
					} else {
						treq.serverErrorCnt++;
					}
					
				}

				@Override
				public void onThreadProgress(Progress progress) {
				}
			};

			RequestTask task = new RequestTask(request);
			task.run();
		}
		
		
		
	}
	
	
	/**
	 * In-memory form of one stored record. toJson does not write sucess, so that flag lasts for
	 * one pass only.
	 */
	private class TockenRequest {
		private String id;
		private String host;
		private String tocken;
		private int port;
		private int ioErrorCnt;
		private int serverErrorCnt;
		private String session;
		
		private boolean sucess = false;
		
		private JSONObject toJson() throws JSONException {
			JSONObject defJson = new JSONObject();
			defJson.put("id", id);
			defJson.put("host", host);
			defJson.put("tocken", tocken);
			defJson.put("port", port);
			defJson.put("io_error_cnt", ioErrorCnt);
			defJson.put("server_error_cnt", serverErrorCnt);
			defJson.put("session", session);
			
			return defJson;
		}
		
	}

	
	
}
