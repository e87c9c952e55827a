/*
 * Holds the mutable state of one call that the JNI bridge shares across threads: registration and
 * native call ids, SDPs, ICE settings and candidates, renderers and the WebRTC client. clear
 * resets most of it to defaults between calls, and two static counters hand out increasing
 * numbers.
 */
package com.zaldavia.jni.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

public class CallInfo {
	public static final int CAMERA_FACING_BACK = 0;
	public static final int CAMERA_FACING_FRONT = 1;
	/**
	 * Shared by all instances; both counters start at 1.
	 */
	private static int GLOBAL_CALL_NUM = 1;
	private static int GLOBAL_REG_NUM = 1;
	public static enum CallState {
		CALL_SETUP_STATE, CALL_FREE_STATE, CALL_CONNECTED_STATE
	}

	public static enum WebRtcState {
		STATE_CONNECTED, STATE_CLOSING, STATE_CLOSED
	}

	public CallState callState = CallState.CALL_FREE_STATE;
	public int regId = -1;
	/**
	 * -1 means no native call, and checks elsewhere test for > -1.
	 */
	public int veCallNo = -1;
	public String localSdp;
	public String remoteSdp;
	public SurfaceViewRenderer localRender;
	public SurfaceViewRenderer remoteRender;
	public PeerConnection.IceGatheringState iceGatheringState = PeerConnection.IceGatheringState.NEW;
	public String iceServer;
	public String iceUser;
	public String icePwd;
	public boolean isCaller = false;
	public boolean isVideoCall = false;
	public String called;
	public String signalServer;
	public String ext;
	/**
	 * Volatile because the worker thread sets and clears it while other threads read it.
	 */
	public volatile PeerConnectionClient peerConnectionClient;
	public EglBase eglBase;
	public String callId;
	public String callerId;
	public String callerPwd;
	public boolean isReciveRegisterEvent = false;
	public int cameraId = CAMERA_FACING_FRONT;
	/**
	 * getCurrentCallno reports a call while this is anything other than closed.
	 */
	public WebRtcState webrtcState = WebRtcState.STATE_CLOSED;
	public int viedeoCaptureWidth = 640;
	public int viedeoCaptureHeight = 480;
	public int captureFrameRate = 15;

	public List<IceCandidate> reciveCandidates = new ArrayList<IceCandidate>();
	public List<IceCandidate> sendCandidates = new ArrayList<IceCandidate>();
	public Set<String> sipMessage = new HashSet<String>();
	
	public String callerName = "";
	public String callerUid = "";

	public List<IceCandidate> ices = new ArrayList<IceCandidate>();
	
	public boolean rtcpConnection = true;

	/**
	 * Leaves webrtcState, callerName, callerUid and ices as they are, so those carry over between
	 * calls.
	 */
	public void clear() {
		regId = -1;
		veCallNo = -1;
		localSdp = null;
		remoteSdp = null;
		localRender = null;
		remoteRender = null;
		iceGatheringState = PeerConnection.IceGatheringState.NEW;
		iceServer = null;
		iceUser = null;
		icePwd = null;
		isCaller = false;
		isVideoCall = false;
		called = null;
		signalServer = null;
		ext = null;
		peerConnectionClient = null;
		eglBase = null;
		callId = null;
		callerId = null;
		callerPwd = null;
		isReciveRegisterEvent = false;
		cameraId = CAMERA_FACING_FRONT;
		callState = CallState.CALL_FREE_STATE;
		rtcpConnection = true;
		
		viedeoCaptureWidth = 640;
		viedeoCaptureHeight = 480;
		captureFrameRate = 15;
		
		reciveCandidates.clear();
		sendCandidates.clear();
		sipMessage.clear();
	}
	
	/**
	 * Synchronized on the class so concurrent callers get distinct numbers: 1, then 2, and so on.
	 */
	public static synchronized int getNextCallNo() {
		return GLOBAL_CALL_NUM++;
	}
	
	public static synchronized int getNextRegNo() {
		return GLOBAL_REG_NUM++;
	}
}
