/*
 * Bridges a call-control API onto a native SIP signalling layer and a WebRTC peer connection, and
 * keeps all per-call state in one shared CallInfo. A caller typically runs register, which
 * initializes the native layer, then createOffer to build the peer connection, then dail. A callee
 * builds the connection with createAnswer. Dial, answer and hangup tasks run in order on a single
 * looper thread, and dail and directCall block the calling thread until their task finishes.
 * Results reach the listener as numbered events with a JSON body holding activity and callNo.
 */
package com.zaldavia.jni.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaldavia.jni.ZaldaViaJNI;
import com.zaldavia.sipjni.ZaldaViaSipJNI;
import com.calvodor.foundation.common.util.LooperExecutor;
import com.calvodor.foundation.common.util.RKCloudLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.PeerConnectionParameters;
import org.appspot.apprtc.SignalingParameters;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

public abstract class AbstractZaldaViaJNI extends ZaldaViaJNI implements ZaldaViaSipJNI.StatusListener {
	protected String TAG = this.getClass().getSimpleName();
	protected ZaldaViaSipJNI zaldaViaSipJni;
	protected ZaldaViaJNI.StatusListener listener;
	/**
	 * Guards the one-time rk_initialize call and also serves as the lock for fetching the native
	 * singleton.
	 */
	protected AtomicBoolean isInit = new AtomicBoolean(false);
	protected Context context;
	protected CallInfo callInfo = new CallInfo();
	/**
	 * A single worker thread runs the dial, directCall, answer and hangup tasks one after another.
	 */
	protected LooperExecutor looperExecutor = new LooperExecutor();
	/**
	 * Passed to the peer connection factory; hangup and createAnswer check it for null before
	 * using it.
	 */
	protected ConnectionEvent peerConnectionEvent;

	/**
	 * Starts the worker thread at construction so tasks can be queued right away.
	 */
	protected AbstractZaldaViaJNI() {
		looperExecutor.setName("rk_native_thread");
		looperExecutor.requestStart();
	}

	/**
	 * Reads CallInfo when the factory is built, so ConfigVideo and rkcall_media_rtcp must run
	 * before createOffer or createAnswer to take effect; the codecs are fixed to VP8 and OPUS.
	 */
	protected PeerConnectionParameters getPeerConnectionParameters() {
		return new PeerConnectionParameters(callInfo.isVideoCall, callInfo.viedeoCaptureWidth, callInfo.viedeoCaptureHeight, callInfo.captureFrameRate, 0, "VP8", 0, "OPUS", callInfo.rtcpConnection);
	}

	public CallInfo getCallInfo() {
		return callInfo;
	}

	/**
	 * Fetches the native singleton on first use and calls rk_initialize at most once per instance,
	 * registering this object for native status callbacks; nothing resets isInit, so later calls
	 * skip initialization.
	 */
	private void initializeVe() {
		synchronized (isInit) {
			if (zaldaViaSipJni == null)
				zaldaViaSipJni = ZaldaViaSipJNI.getInstance();

			if (!isInit.get()) {
				isInit.set(true);
				RKCloudLog.i(TAG, "--rk_initialize-");
				zaldaViaSipJni.rk_initialize(this);
			}
		}
	}

	/**
	 * Only makes sure the native singleton is fetched; it does not clear isInit.
	 */
	protected void unInitializeVe() {
		synchronized (isInit) {
			if (zaldaViaSipJni == null)
				zaldaViaSipJni = ZaldaViaSipJNI.getInstance();
		}
	}

	/**
	 * A null listener or context keeps the stored one, and the application context is kept rather
	 * than the one passed; the result is always true.
	 */
	@Override
	public boolean initialize(ZaldaViaJNI.StatusListener listener, Context context) {
		if (listener != null)
			this.listener = listener;

		if (context != null) {
			this.context = context.getApplicationContext();
		}
		return true;
	}

	/**
	 * Clears all call state before storing the ICE settings, which also drops renderers, capture
	 * size and the RTCP flag, so setVideoDisplay, ConfigVideo and rkcall_media_rtcp must come
	 * after this call.
	 */
	@Override
	public void initMediaServer(String ice_server, String ice_user, String ice_pwd) {
		callInfo.clear();
		callInfo.iceServer = ice_server;
		callInfo.iceUser = ice_user;
		callInfo.icePwd = ice_pwd;
	}

	@Override
	public void shutdown() {

	}

	@Override
	public int setVideoDisplay(SurfaceViewRenderer localRender, SurfaceViewRenderer remoteRender) {
		callInfo.localRender = localRender;
		callInfo.remoteRender = remoteRender;
		return 0;
	}

	@Override
	public boolean changeListener(ZaldaViaJNI.StatusListener listener, Context context) {
		if (listener != null)
			this.listener = listener;

		if (context != null)
			this.context = context.getApplicationContext();
		return true;
	}

	/**
	 * Passes a fixed expiry of 30 as exp_expires.
	 */
	@Override
	public int register(String cid, String uid, String pwd, String host) {
		return register(cid, uid, pwd, host, 30);
	}

	private int register(String cid, String uid, String pwd, String host, int exp_expires) {
		RKCloudLog.i(TAG, String.format("--register--callId : %s, uid : %s, pwd : %s, host : %s，keepalive : %d--", cid, uid, "******", host, exp_expires));
		callInfo.callId = cid;
		callInfo.signalServer = host;
		callInfo.callerId = uid;
		callInfo.callerPwd = pwd;
		// zaldaViaSipJni is only assigned inside initializeVe, so this call must come before
		// rk_register.
		initializeVe();
		// host must be in host:port form: strs[0] is the address and strs[1] is parsed as the
		// port, so name:5060 gives name and 5060.
		String[] strs = host.split(":");

		// State moves to setup here, and unregister later returns it to free.
		callInfo.callState = CallInfo.CallState.CALL_SETUP_STATE;

		// The native registration id is stored in regId and also returned.
		callInfo.regId = zaldaViaSipJni.rk_register(uid, pwd, exp_expires, strs[0], Integer.parseInt(strs[1]), 1, 35);
		return callInfo.regId;
	}

	/**
	 * A negative regNo skips the native unregister but still resets the state to free.
	 */
	@Override
	public void unregister(int regNo) {
		if (regNo > -1) {
			RKCloudLog.i(TAG, "--rk_unregister-" + callInfo.regId);
			zaldaViaSipJni.rk_unregister(regNo);
			callInfo.regId = -1;
		}
		callInfo.callState = CallInfo.CallState.CALL_FREE_STATE;
	}

	/**
	 * An empty ICE host gives an empty list; otherwise one STUN and one TURN entry share the same
	 * host, so h:3478 gives stun:h:3478 plus turn:h:3478 with iceUser and icePwd.
	 */
	protected List<PeerConnection.IceServer> getIceServers() {
		if (TextUtils.isEmpty(callInfo.iceServer))
			return new ArrayList<PeerConnection.IceServer>();

		final List<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
		iceServers.add(new PeerConnection.IceServer("stun:" + callInfo.iceServer));
		iceServers.add(new PeerConnection.IceServer("turn:" + callInfo.iceServer, callInfo.iceUser, callInfo.icePwd));
		return iceServers;
	}

	/**
	 * Dials only if createOffer has already built a peer connection; otherwise veCallNo comes back
	 * unchanged (-1 after clear). key is only logged, and the dial goes to the registered
	 * signalServer rather than host.
	 */
	@Override
	public int dail(final String destUid, final String host, final String key, final String cid, final String ext, final String sdpOffer) {
		final CountDownLatch cl = new CountDownLatch(1);
		looperExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callInfo.peerConnectionClient != null) {
					RKCloudLog.i(TAG, String.format("--dail--destUid : %s, registerUserinfo : %s, cid : %s, host : %s, ext : %s--", destUid, key, cid, host, ext));

					callInfo.isCaller = true;
					callInfo.called = destUid;
					callInfo.ext = ext;
					callInfo.callId = cid;
					callInfo.veCallNo = zaldaViaSipJni.rk_dial(callInfo.called, callInfo.signalServer, sdpOffer, 60);
				}

				cl.countDown();
			}
		});

		// If the wait is interrupted, this returns without waiting for the task.
		try {
			cl.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return callInfo.veCallNo;
	}

	/**
	 * Logs in and dials in one native call, with no prior register; it also needs an existing peer
	 * connection. Caller name and uid come from setcallerid, so that must run first.
	 */
	@Override
	public int directCall(final String cid, final String uid, final String pwd, final String host, final int port, final String called, final String sdpOffer) {
		final CountDownLatch cl = new CountDownLatch(1);
		looperExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (callInfo.peerConnectionClient != null) {
					RKCloudLog.i(TAG, String.format("--direct--dail--localName : %s, localPwd : %s  destUid : %s, signalServer : %s, signalPort : %d, cid : %s", uid, "******", called, host, port, cid));

					initializeVe();
					callInfo.isCaller = true;
					callInfo.callerId = uid;
					callInfo.callerPwd = pwd;
					// Stored in the same host:port form that register uses.
					callInfo.signalServer = host + ":" + port;
					callInfo.called = called;
					callInfo.callId = cid;
					zaldaViaSipJni.rk_set_callerid(callInfo.callerUid, callInfo.callerName);

					// realCall
					callInfo.veCallNo = zaldaViaSipJni.rk_dial_direct(uid, pwd, host, port, 1, called, sdpOffer, 35);
				}

				cl.countDown();
			}
		});

		try {
			cl.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return callInfo.veCallNo;
	}

	/**
	 * Each call creates a fresh EglBase and initializes both renderers on it, so setVideoDisplay
	 * must come first; the factory must exist before createPeerConnection.
	 */
	protected void createConnectedToInternal(final SignalingParameters params) {
		EglBase localegl = EglBase.create();
		callInfo.eglBase = localegl;

		if (callInfo.localRender != null)
			callInfo.localRender.init(localegl.getEglBaseContext(), null);

		if (callInfo.remoteRender != null)
			callInfo.remoteRender.init(localegl.getEglBaseContext(), null);

		callInfo.peerConnectionClient = PeerConnectionClient.getInstance();

		callInfo.peerConnectionClient.createPeerConnectionFactory(context, getPeerConnectionParameters(), peerConnectionEvent);
		callInfo.peerConnectionClient.createPeerConnection(localegl.getEglBaseContext(), callInfo.localRender, callInfo.remoteRender, params);

		// The caller clears both candidate lists and makes an offer. The callee clears only the
		// sent list and must set the remote offer before creating the answer.
		if (params.initiator) {
			callInfo.reciveCandidates.clear();
			callInfo.sendCandidates.clear();
			RKCloudLog.i(TAG, "--createOffer()-");
			callInfo.peerConnectionClient.createOffer();
		} else {
			callInfo.sendCandidates.clear();
			RKCloudLog.i(TAG, "--createAnswer()-");
			callInfo.peerConnectionClient.setRemoteDescription(params.offerSdp);
			callInfo.peerConnectionClient.createAnswer();
		}
	}

	/**
	 * Queued on the worker thread, so it runs after any pending dial or answer.
	 */
	@Override
	public void hangup(int callNo) {
		looperExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (peerConnectionEvent != null)
					peerConnectionEvent.cancelTimer();

				synchronized (callInfo) {
					// With neither a peer connection nor a native call, it only drops the
					// registration and tells the listener the call is free.
					if (callInfo.peerConnectionClient == null && callInfo.veCallNo <= -1) {
						unregister(callInfo.regId);
						unInitializeVe();
						notifyCallFree();
						RKCloudLog.i(TAG, "--rk_hangup, not any call so just free anything-");
						return;
					}
				}

				RKCloudLog.d(TAG, "--rk_hangup---" + callInfo.veCallNo);

				// Hangs up the native call before unregistering and resets veCallNo to -1.
				int callno = callInfo.veCallNo;
				if (callno > -1)
					zaldaViaSipJni.rk_hangup(callno);
				callInfo.veCallNo = -1;
				unregister(callInfo.regId);

				synchronized (callInfo) {
					// Detaches the client under the lock so readers see null before close runs;
					// notifyCallFree is sent here only when there was no client to close.
					PeerConnectionClient pcc = callInfo.peerConnectionClient;
					callInfo.peerConnectionClient = null;
					RKCloudLog.d(TAG, "--peerConnectionClient.close()-");

					if (pcc != null) {
						RKCloudLog.d(TAG, "--peerConnectionClient.close()-step two");
						callInfo.webrtcState = CallInfo.WebRtcState.STATE_CLOSING;
						pcc.close();
					} else
						notifyCallFree();
				}
				unInitializeVe();
			}
		});
	}

	@Override
	public void setcallerid(String name, String users) {
		RKCloudLog.i(TAG, "--setcallerid name : " + name + ", users : " + users);
		initializeVe();
		callInfo.callerName = name;
		callInfo.callerUid = users;
	}

	/**
	 * Returns 1 while the WebRTC state is not closed, else regId if registered, else veCallNo. For
	 * example, closed with regId 3 gives 3; closed with regId -1 and veCallNo -1 gives -1.
	 */
	@Override
	public int getCurrentCallno() {
		synchronized (callInfo) {
			RKCloudLog.i(TAG, "--getCurrentCallno-WebRTCClostState-" + callInfo.webrtcState);
			if (CallInfo.WebRtcState.STATE_CLOSED != callInfo.webrtcState)
				return 1;
		}
		RKCloudLog.d(TAG, "--getCurrentCallno-callVE = " + callInfo.veCallNo + ", regId = " + callInfo.regId);
		if (callInfo.regId > -1)
			return callInfo.regId;

		return callInfo.veCallNo;
	}

	/**
	 * Applies the stored remoteSdp as an ANSWER description, then answers natively on veCallNo;
	 * callNo is ignored, and nothing happens without a peer connection.
	 */
	@Override
	public void answer(int callNo) {
		looperExecutor.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (callInfo) {
					PeerConnectionClient pcc = callInfo.peerConnectionClient;
					if (pcc != null) {
						final SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.ANSWER.name()), callInfo.remoteSdp);
						pcc.setRemoteDescription(sdp);
						zaldaViaSipJni.rk_answer(callInfo.veCallNo, " ", 20);
					}
				}
			}
		});
	}

	/**
	 * Acts only when the call is connected with a peer connection and a native call; otherwise the
	 * request is ignored.
	 */
	@Override
	public void muteVideo(boolean mute) {
		if (callInfo.peerConnectionClient != null && callInfo.veCallNo > -1 && callInfo.callState == CallInfo.CallState.CALL_CONNECTED_STATE)
			if (mute)
				callInfo.peerConnectionClient.stopVideoSource();
			else
				callInfo.peerConnectionClient.startVideoSource();
	}

	/**
	 * Only stores the values; they take effect when the next factory is built, and initMediaServer
	 * resets them to 640x480 at 15.
	 */
	@Override
	public int ConfigVideo(int callNo, int width, int height, int rate) {
		callInfo.viedeoCaptureWidth = width;
		callInfo.viedeoCaptureHeight = height;
		callInfo.captureFrameRate = rate;

		RKCloudLog.i(TAG, String.format("--ConfigVideo--width : %d, height : %d, rate : %d", width, height, rate));
		return 0;
	}

	/**
	 * Uses the same guard as muteVideo and also sends the peer a JSON text with the current time
	 * in milliseconds, with value 2 here and 4 in StopVideo.
	 */
	@Override
	public int StartVideo(int callNo, int flag) {
		if (callInfo.peerConnectionClient != null && callInfo.veCallNo > -1 && callInfo.callState == CallInfo.CallState.CALL_CONNECTED_STATE) {
			callInfo.peerConnectionClient.startVideoSource();
			SendText(callInfo.veCallNo, String.format(Locale.US, "{\\\"type\\\":1,\\\"value\\\":2,\\\"time\\\":%d}", System.currentTimeMillis()));
		}
		return 0;
	}

	@Override
	public int StopVideo(int callNo, int flag) {
		if (callInfo.peerConnectionClient != null && callInfo.veCallNo > -1 && callInfo.callState == CallInfo.CallState.CALL_CONNECTED_STATE) {
			callInfo.peerConnectionClient.stopVideoSource();
			SendText(callInfo.veCallNo, String.format(Locale.US, "{\\\"type\\\":1,\\\"value\\\":4,\\\"time\\\":%d}", System.currentTimeMillis()));
		}
		return 0;
	}

	@Override
	public int SetCamera(int callNo, int cameraId, int channel) {
		if (callInfo.peerConnectionClient != null)
			callInfo.peerConnectionClient.setCamera(cameraId);
		return 0;
	}

	/**
	 * notifyInAnswer and notifyCallFree both send event 1 with activity 4 or 0; the ICE notifiers
	 * send 101 and 102 with activity 0. Nothing is sent while listener is null.
	 */
	protected void notifyInAnswer() {
		JSONObject data = new JSONObject();
		try {
			data.put("activity", 4);
			data.put("callNo", callInfo.veCallNo);
			if (listener != null)
				listener.onEvent(1, data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void notifyCallFree() {
		JSONObject data = new JSONObject();
		try {
			data.put("activity", 0);
			data.put("callNo", callInfo.veCallNo);
			if (listener != null)
				listener.onEvent(1, data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void notifyIceConnected() {
		JSONObject data = new JSONObject();
		try {
			data.put("activity", 0);
			data.put("callNo", callInfo.veCallNo);
			if (listener != null)
				listener.onEvent(101, data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	protected void notifyIceConnectfailed() {
		JSONObject data = new JSONObject();
		try {
			data.put("activity", 0);
			data.put("callNo", callInfo.veCallNo);
			if (listener != null)
				listener.onEvent(102, data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * callNo is ignored; it sends over the current native call only when veCallNo is set, and a
	 * null called becomes an empty string.
	 */
	@Override
	public int SendText(int callNo, final String info) {
		if (callInfo.veCallNo > -1) {
			RKCloudLog.i(TAG, "--real_send_text-" + info + ", veCallNo : " + callInfo.veCallNo + ", called : " + callInfo.called + ", signalServer : " + callInfo.signalServer);
			zaldaViaSipJni.rk_send_text(callInfo.veCallNo, callInfo.called == null ? "" : callInfo.called, callInfo.signalServer, info);
		}
		return 0;
	}

	@Override
	public int PreviewVideo(boolean start, int localView, int remoteView) {
		return 0;
	}

	@Override
	public int setCodecFormat(int callNo, int format) {
		return 0;
	}

	@Override
	public int setLayout(int type) {
		return 0;
	}

	@Override
	public int SetRotation(int rotation) {
		return 0;
	}

	/**
	 * Builds an initiator peer connection with no remote description, and PeerConnectionClient
	 * produces the offer.
	 */
	@Override
	public void createOffer(boolean isVideo) {
		callInfo.isVideoCall = isVideo;
		SignalingParameters param = new SignalingParameters(getIceServers(), true, null);
		createConnectedToInternal(param);
	}

	/**
	 * Delegates with isVideo false, so peerConnectionEvent is left open.
	 */
	@Override
	public void createAnswer(String desc) {
		createAnswer(desc, false);
	}

	@Override
	public void rkcall_media_rtcp(boolean enable) {
		callInfo.rtcpConnection = enable;
	}

	@Override
	public void hold(int callNo, int hold) {
	}

	@Override
	public void sendDtmf(int callNo, String digit, int duration) {
	}

	/**
	 * isVideoCall comes from the offer itself: it is true when remoteSdp contains m=video,
	 * whatever isVideo says. isVideo only decides whether peerConnectionEvent is closed first.
	 */
	@Override
	public void createAnswer(String remoteSdp, boolean isVideo) {
		if (isVideo && peerConnectionEvent != null) {
			peerConnectionEvent.close();
		}
		callInfo.isVideoCall = remoteSdp.contains("m=video");
		callInfo.remoteSdp = remoteSdp;
		final SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.OFFER.name()), callInfo.remoteSdp);
		SignalingParameters param = new SignalingParameters(getIceServers(), false, sdp);
		createConnectedToInternal(param);
	}

	@Override
	public void setIaxRegInterval(int interval) {
	}

	@Override
	public void updateNetStauts() {
	}

	@Override
	public String getCallInfo(int type) {
		return null;
	}

	@Override
	public String getNetStat(int callNo) {
		return null;
	}
	
	@Override
	public int getNetLevel(int callNo) {
		return 0;
	}

}
