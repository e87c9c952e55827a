package com.zaldavia.jni.impl;

import android.hardware.Camera;

import java.util.List;
import java.util.UUID;

import org.webrtc.IceCandidate;

public class Util {
	/**
	 * 过滤SDP中的候选地址，当前直接返回原SDP
	 * 
	 * @param sdpDescription
	 * @return
	 */
	public static String filterLocalAndNetCandidate(String sdpDescription, List<IceCandidate> iceCandidateList) {
    	// The candidate list is ignored and the input is returned unchanged.
    	return sdpDescription;
	}

	/** True when the device has at least one camera. */
	public static boolean checkCameraHardware() {
		return Camera.getNumberOfCameras() > 0;
	}

	/** A new unique call id (32 hex digits). */
	public static String createNewCallId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
