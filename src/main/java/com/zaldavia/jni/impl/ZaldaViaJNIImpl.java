/*
 * A single shared instance takes native events, each a type number with a JSON string, queues them
 * on looperExecutor, and turns them into callInfo updates and listener events. Type 0 is
 * registration, 1 is call state, 2 is in-call messages and 4 is control; type 3 is dropped, and
 * other types are forwarded unchanged. Call state handling tracks veCallNo and applies the answer
 * SDP to the peer connection client. On call free it unregisters, uninitializes and closes the
 * client, and ConnectionEvent's close callback then reports call free. Several methods lock
 * callInfo while using peerConnectionClient, matching the lock held when call free clears it.
 */
package com.zaldavia.jni.impl;

import android.text.TextUtils;

import com.zaldavia.jni.ZaldaViaJNI;
import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;
import com.calvodor.foundation.common.util.RKCloudLog;

import org.appspot.apprtc.PeerConnectionClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

/**
 * ZaldaViaJNI执行类
 * 
 */
public class ZaldaViaJNIImpl extends AbstractZaldaViaJNI {
    /**
     * Eager singleton; getInstance and getInnerInstance return this same object.
     */
    private final static ZaldaViaJNIImpl INSTANCE = new ZaldaViaJNIImpl();
    
    // 统计信息回调对象
    protected RKCallStatisticalCallBack rkCallStatisticalCallBack;
    
    /**
     * 构造函数
     */
    private ZaldaViaJNIImpl() {
        super();
        // Created here so the event handler refers to this single instance.
        peerConnectionEvent = new ConnectionEvent(ZaldaViaJNIImpl.this);
    }

    public static ZaldaViaJNI getInstance() {
        return INSTANCE;
    }
    
    /**
     * 内部调用
     */
    public static ZaldaViaJNIImpl getInnerInstance() {
        // Returns the concrete type, so code in this package can reach fields such as callInfo.
        return INSTANCE;
    }
    
    /**
     * 获取统计信息
     */
    @Override
    public void getStatisticalData(boolean isStart, RKCallStatisticalCallBack callBack, long period) {
    	// A false isStart clears the callback, so stats tasks already queued in ConnectionEvent
    	// deliver nothing.
    	if (isStart) {
    		rkCallStatisticalCallBack = callBack;
    	} else {
    		rkCallStatisticalCallBack = null;
    	}
    	
    	synchronized (callInfo) {
    		PeerConnectionClient peerConnectionClient = callInfo.peerConnectionClient;
    		// Without a client, only the callback is stored and stats are not enabled here.
    		if (peerConnectionClient != null) {
    			peerConnectionClient.enableStatsEvents(isStart, period);
    		}
    	}
    }
    
    @Override
	public void onEvent(final int type, final String jsonEvent) {
		RKCloudLog.d(TAG, "--onEvent  type : " + type + ", jsonEvent : " + jsonEvent);
		
		// Type 3 is dropped before anything is queued.
		if (type == 3) {
			return;
		}
		
		/*** 底层事件一律通过该线程处理 */
		looperExecutor.asyExecute(new Runnable() {
			@Override
			public void run() {
				switch (type) {
				case 0: {
					processRegisterEvent(jsonEvent);
					break;
				}
				
				case 1: {
					processCallState(jsonEvent);
					break;
				}
				
				case 2: {
					processCallMessage(jsonEvent);
					break;
				}
				
				case 3: {
					break;
				}
				
				/** 控制事件 */
				case 4: {
					processControlEvent(jsonEvent);
					break;
				}
				
				// Types not handled here go to the listener unchanged.
				default: {
					if (listener != null) {
						listener.onEvent(type, jsonEvent);
					}
					break;
				}
				}
			}
		});
	}

	private void processControlEvent(String jsonEvent) {
        RKCloudLog.i(TAG, "--onRecive Control Event-" + jsonEvent);
        if (listener != null) {
            listener.onEvent(4, jsonEvent);
        }
	}
	
	/**
     * 处理通话过程中的信令
     * 
     * @param jsonEvent
     */
	private void processCallMessage(String jsonEvent) {
		RKCloudLog.i(TAG, "--receive call message : " + jsonEvent);
		try {
			JSONObject jObj = new JSONObject(jsonEvent);
			// 校验callNo字段存在
			jObj.getInt("callNo");
			// The info field is the message body and is itself parsed as JSON below.
			String info = jObj.getString("info");
			
			// 防止同一消息多次上报问题
			if (callInfo.sipMessage.contains(info)) {
				RKCloudLog.w(TAG, "--reciver call message, but message was recived.");
				return ;
			}
			callInfo.sipMessage.add(info);
			
			JSONObject jMessageObj = new JSONObject(info);
			int type = jMessageObj.getInt("type");
			// Only type 1 is acted on: value 2 starts and value 4 stops the local video source,
			// and every type 1 value is forwarded as event 4.
			if (type == 1) {
				int value = jMessageObj.getInt("value");
				if (2 == value) {
					RKCloudLog.i(TAG, "receive call message video start.");
					if (callInfo.peerConnectionClient != null) {
						callInfo.peerConnectionClient.startVideoSource();
					}
				} else if (4 == value) {
					RKCloudLog.i(TAG, "receive call message video stop.");
					if (callInfo.peerConnectionClient != null) {
						callInfo.peerConnectionClient.stopVideoSource();
					}
				}
				
				// 传给上层
				JSONObject j = new JSONObject();
				j.put("type", type);
				j.put("value", value);
				// The payload carries the current veCallNo, not the callNo from the message.
				j.put("callNo", callInfo.veCallNo);
				if (listener != null) {
		            listener.onEvent(4, j.toString());
		        }
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 处理底层事件的状态信息
     * 
     * @param jsonEvent
     */
    private void processCallState(String jsonEvent) {
    	try {
    		
			JSONObject jObj = new JSONObject(jsonEvent);
			int callNo = jObj.getInt("callNo");
			int state = jObj.getInt("state");
			RKCloudLog.i(TAG, "--callNo : " + callNo + ", state : " + state + "-");
			JSONObject jParam = new JSONObject();
			// isSend decides whether a state event reaches the listener; cases that return early
			// send nothing.
			boolean isSend = false;
			switch(state) {
				case 2: {
					RKCloudLog.i(TAG, "--call_ring-");
					String info = jObj.getString("info");
					if (TextUtils.isEmpty(info)) {
						return ;
					}
					
					// ---cid
					final String itemCid = info.split("\r\n")[info.split("\r\n").length - 1];
					String[] itemCids = itemCid.split("=");
					if (itemCids != null && 2 == itemCids.length) {
						if (("i").equals(itemCids[0])) {
							String callIdJson = itemCids[1];
							RKCloudLog.i(TAG, "--callIdJson-Json-" + callIdJson);
							JSONObject jCallIdJson = new JSONObject(callIdJson);
							String callId = jCallIdJson.optString("cid", "");
							callInfo.called = jCallIdJson.optString("uid", "");
							RKCloudLog.i(TAG, "--callId-" +callId);
							jParam.put("cid", callId);
						}
					}
					// veCallNo and remoteSdp are set even when no call id line was found.
					callInfo.veCallNo = callNo;
					callInfo.remoteSdp = info;
					RKCloudLog.i(TAG, "--call_ring-veCallNo-" + callInfo.veCallNo);
					
					// 上报状态
					isSend = true;
					break;
				}
				
				case 4: {	
					RKCloudLog.i(TAG, "--in_answer--");
					// Answers for any other call number are ignored.
					if (callInfo.veCallNo != callNo) {
						RKCloudLog.w(TAG, "--reciver in answer, but callNo not equals.");
						return ;
					}
					
					String answerSdp = jObj.optString("info", "");
					// info is applied as the remote ANSWER only if it begins with "v="; the state
					// still moves to connected either way.
					if (!TextUtils.isEmpty(answerSdp) && answerSdp.startsWith("v=")) { // 需要进一步的校验
						synchronized (callInfo) {
							PeerConnectionClient peerConnectionClient = callInfo.peerConnectionClient;
							if (peerConnectionClient != null) {
								callInfo.remoteSdp = answerSdp;
								
								peerConnectionClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.
										fromCanonicalForm(SessionDescription.Type.ANSWER.name()), answerSdp));
							}
						}
					}
					
					// Connected is reported once; ConnectionEvent.onIceConnected uses the same
					// guard.
					if (callInfo.callState != CallInfo.CallState.CALL_CONNECTED_STATE ) {
						callInfo.callState = CallInfo.CallState.CALL_CONNECTED_STATE;
						// 上报状态
						isSend = true;
					}
					break;
				}
				
				case 3: {
					RKCloudLog.i(TAG, "--call_ring_back-" + jsonEvent);
					
					// 上报状态
					isSend = true;
					break;
				}
				
				case 1: {
					RKCloudLog.i(TAG, "--call_out_going-" + jsonEvent);
					
					// 上报状态
					isSend = true;
					break;
				}
				
				case 0: {
					RKCloudLog.i(TAG, "--call_free-" + jsonEvent);
					
					// Call free for any other call number is ignored.
					if (callInfo.veCallNo != callNo) {
						RKCloudLog.w(TAG, "--reciver call free, but callNo not equals.");
						return ;
					}
					
					callInfo.veCallNo = -1;
					
					if (callInfo.regId > -1) {
						zaldaViaSipJni.rk_unregister(callInfo.regId);
						callInfo.regId = -1;
					}
					
					unInitializeVe();
					
					PeerConnectionClient peerConnectionClient;
	            	synchronized (callInfo) {
		            	peerConnectionClient = callInfo.peerConnectionClient;
		            	RKCloudLog.i(TAG, "--callfree--peerConnectionClient.close()-step 1-");
						// The client is detached under the lock so other code reading it sees
						// null.
						callInfo.peerConnectionClient = null;
					
						// With a client, the report is deferred. Its close ends in
						// ConnectionEvent.onPeerConnectionClosed, which finds veCallNo already -1,
						// skips the hang-up and calls notifyCallFree.
						if (peerConnectionClient != null) {
							callInfo.webrtcState = CallInfo.WebRtcState.STATE_CLOSING;
							RKCloudLog.i(TAG, "--callfree--peerConnectionClient.close()--step 2-");
							peerConnectionClient.close();
		            	} else {
		            		// 上报状态
							isSend = true;
		            	}
	            	}
					break;
				}
				
				default: {
					RKCloudLog.w(TAG, "--call_other_event--" + jsonEvent);
					
					// 上报状态
					isSend = true;
					break;
				}
			}
			
			if (isSend) {
				jParam.put("activity", state);
				// callNo is read after the update, so a call free reports -1.
				jParam.put("callNo", callInfo.veCallNo);
				
				if (listener != null) {
					listener.onEvent(1, jParam.toString());
				}
			}
			
		} catch (JSONException e) {
			RKCloudLog.i(TAG, "--parse error event = " + jsonEvent);
			e.printStackTrace();
		}
    }
    
    /**
     * 处理注册事件
     * 
     * @param jsonEvent
     */
    private void processRegisterEvent(String jsonEvent) {
        RKCloudLog.i(TAG, "--register eventJson = " + jsonEvent);
        // Only the first register event matching regId is handled; later ones, and events for
        // another regId, are ignored.
        if (callInfo.isReciveRegisterEvent) {
        	RKCloudLog.i(TAG, "--recive register event, but processed....");
        	return ;
        }
        
		// 创建响应json
		try {
			JSONObject jsonObj = new JSONObject(jsonEvent);
			int regid = jsonObj.getInt("regid");
			if (regid != callInfo.regId) {
				return;
			}
			
			// Caller id is set only when both the caller uid and the caller name are non-empty.
			if (!TextUtils.isEmpty(callInfo.callerUid) && !TextUtils.isEmpty(callInfo.callerName)) {
				/*** 设置callid */
				zaldaViaSipJni.rk_set_callerid(callInfo.callerUid, callInfo.callerName);
				/*** 设置callid end */
			}
			
			// The flag is set before state is parsed, so an event missing "state" sends no reply
			// and still blocks later register events.
			callInfo.isReciveRegisterEvent = true;
			
			int state = jsonObj.getInt("state");
			JSONObject j = new JSONObject();
			j.put("reply", state);
			j.put("id", regid);
			
			if (listener != null) {
				listener.onEvent(0, j.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
