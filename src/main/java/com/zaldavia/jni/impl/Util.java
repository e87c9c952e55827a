package com.zaldavia.jni.impl;

import java.util.List;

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
}
