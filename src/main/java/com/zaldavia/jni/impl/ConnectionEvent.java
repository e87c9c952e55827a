/*
 * Receives peer connection callbacks and hands most of them to zaldaViaJNIImpl.looperExecutor, so
 * that the shared callInfo is updated on that executor's thread. ICE candidates are spliced into
 * callInfo.localSdp as they arrive. The finished SDP is reported to the listener as event 100,
 * either when gathering completes or 3 seconds after gathering starts, whichever happens first.
 * close() blocks its caller until onPeerConnectionClosed signals through isReport. A close that
 * close() did not start instead hangs up any SIP call and reports call free.
 */
package com.zaldavia.jni.impl;

import android.text.TextUtils;

import com.calvodor.foundation.common.util.RKCloudLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.appspot.apprtc.PeerConnectionEvents;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * PeerConnection事件处理类
 * 
 */
public class ConnectionEvent implements PeerConnectionEvents {
	protected String TAG = this.getClass().getSimpleName();
	
	/**
	 * 收集candidate超时时间
	 */
	private static final long GATHERING_TIMEOUT = 3000L;
	
	/**
	 * ZaldaViaJNIImpl引用
	 */
	protected final ZaldaViaJNIImpl zaldaViaJNIImpl;
	
	/**
	 * 收集candinate定时器
	 */
	private Timer timer;
	
	/**
	 * False while the current gathering round has not yet reported its SDP. Whichever of the
	 * COMPLETE handler or the timeout task wins compareAndSet sets it to true, and GATHERING
	 * resets it to false.
	 */
	private AtomicBoolean isReportSDP = new AtomicBoolean(false);
	/**
	 * WebRTC释放完成标识 
	 */
	private AtomicBoolean isReport = new AtomicBoolean(true);
	
	/**
	 * 构造方法
	 * 
	 * @param zaldaViaJNIImpl
	 */
	public ConnectionEvent(final ZaldaViaJNIImpl zaldaViaJNIImpl) { 
		super();
		this.zaldaViaJNIImpl = zaldaViaJNIImpl;
	}
	
	/**
	 * 关闭PeerConnection
	 */
	public void close() {
		// With no client there is nothing to wait for, and isReport is left unchanged.
		if (zaldaViaJNIImpl.callInfo.peerConnectionClient == null) {
			return ;
		}
		// Setting false marks this close as requested here, so onPeerConnectionClosed only flips
		// the flag and wakes the waiter instead of hanging up the SIP call.
		isReport.set(false);
		zaldaViaJNIImpl.callInfo.peerConnectionClient.close();
		
		RKCloudLog.i(TAG, "--wait peerconnection closeed end.");
		// The flag is set to false before the client is closed, and the wait happens under the
		// same lock onPeerConnectionClosed takes, only while the flag is still false, so the
		// wake-up cannot be lost.
		synchronized(isReport) {
			try {
				// The loop rechecks the flag, so a spurious wake-up goes back to waiting.
				while (!isReport.get()) {
					isReport.wait();
				}
			} catch (InterruptedException e) {
				// On interrupt, close stops waiting and returns after logging, whatever the flag
				// holds.
				e.printStackTrace();
			}
		}
		RKCloudLog.i(TAG, "--wait peerconnection closeed end.");
	}
	
	@Override
	public void onPeerConnectionStatsReady(final StatsReport[] reports) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
            	// The callback is read when the task runs, so one cleared by
            	// getStatisticalData(false, ...) before then receives nothing.
            	if (zaldaViaJNIImpl.rkCallStatisticalCallBack != null) {
                	zaldaViaJNIImpl.rkCallStatisticalCallBack.onStatisticalDataReciver(reports);
                }
            }
        });
	}
	
	@Override
	public void onIceCandidate(final IceCandidate candidate) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
    			RKCloudLog.i(TAG, "--onIceCandidate--mid = " + candidate.sdpMid + ",  sdp = " + candidate.sdp);
	            
	            // The candidate is spliced into the stored local SDP; if onLocalDescription has
	            // not stored one yet, the candidate is logged and dropped.
	            String sdpDescription = zaldaViaJNIImpl.callInfo.localSdp;
	            if (TextUtils.isEmpty(sdpDescription)) {
	            	RKCloudLog.w(TAG, "--Local SDP was null--");
	            	return ;
	            }
	            
	            // 同步候选到SDP
	            int mLineIndex = -1;
	    		// The mid picks the media section; any mid other than audio or video leaves
	    		// mLineIndex at -1 and the SDP is written back unchanged.
	    		if (candidate.sdpMid.compareTo("audio") == 0) {
	    			mLineIndex = sdpDescription.indexOf("m=audio");
	    		}
	    		if (candidate.sdpMid.compareTo("video") == 0) {
	    			mLineIndex = sdpDescription.indexOf("m=video");
	    		}
	    		if (mLineIndex > 0) {
	    			int candidateIndex = sdpDescription.indexOf("\r\n", mLineIndex) + 2; // m=?中行。
	    			candidateIndex = sdpDescription.indexOf("\r\n", candidateIndex) + 2;// c=IP IN IP4 0.0.0.0
	    			// Three line skips put candidateIndex at the start of the third line after the
	    			// m= line, past the m= line, the c= line and one more line.
	    			candidateIndex = sdpDescription.indexOf("\r\n", candidateIndex) + 2;
	    			
	    			// Existing a=candidate lines are skipped so the new one lands after the last
	    			// of them; with two already present the loop runs twice.
	    			while (sdpDescription.substring(candidateIndex, candidateIndex + 11).compareTo("a=candidate") == 0) {
	    				candidateIndex = sdpDescription.indexOf("\r\n", candidateIndex) + 2;
	    			}
	    			
	    			// candidate.sdp has no "a=" prefix, so it is added here along with the CRLF
	    			// line ending.
	    			sdpDescription = sdpDescription.substring(0, candidateIndex) + "a=" 
	    					+ candidate.sdp + "\r\n" + sdpDescription.substring(candidateIndex, sdpDescription.length());
	    		}
	    		/* 同步候选到SDP--end */
	    		
	    		zaldaViaJNIImpl.callInfo.localSdp = sdpDescription;
            }
        });
	}
	
	@Override
	public void onIceConnected() {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
            	RKCloudLog.i(TAG, "--onIceConnected-");
            	// The connected notice always fires, but state changes only with a live client and
            	// a SIP call number above -1.
            	zaldaViaJNIImpl.notifyIceConnected();
                if (zaldaViaJNIImpl.callInfo.peerConnectionClient != null 
                		&& zaldaViaJNIImpl.callInfo.veCallNo > -1) {
                    zaldaViaJNIImpl.callInfo.webrtcState = CallInfo.WebRtcState.STATE_CONNECTED;
                    // This guard stops a second notifyInAnswer when processCallState's answer
                    // handling has already set CALL_CONNECTED_STATE.
                    if (zaldaViaJNIImpl.callInfo.callState != CallInfo.CallState.CALL_CONNECTED_STATE) {
                    	 zaldaViaJNIImpl.callInfo.callState = CallInfo.CallState.CALL_CONNECTED_STATE; 
                    	 zaldaViaJNIImpl.notifyInAnswer();
                    }
                }
            }
        });
	}

	@Override
	public void onIceDisconnected() {
		// do nothing
	}

	@Override
	public void onPeerConnectionClosed() {
		// The flag is checked on the calling thread rather than on looperExecutor, so waking
		// close() does not depend on that executor running.
		synchronized (isReport) {
			if (!isReport.get()) {
				isReport.set(true);
				zaldaViaJNIImpl.callInfo.webrtcState = CallInfo.WebRtcState.STATE_CLOSED;
				RKCloudLog.i(TAG, "onPeerConnectionClosed was called notifyAll.");
				isReport.notifyAll();
				return;
			}
		}
		
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
            	RKCloudLog.i(TAG, "--onPeerConnectionClosed--");
        		zaldaViaJNIImpl.callInfo.webrtcState = CallInfo.WebRtcState.STATE_CLOSED;
        		// This is a close that close() did not request: any SIP call is hung up and
        		// veCallNo is reset, so later handlers see no call.
        		if (zaldaViaJNIImpl.callInfo.veCallNo > -1) {
        			RKCloudLog.i(TAG, "--rk_hangup--" + zaldaViaJNIImpl.callInfo.veCallNo);
        			zaldaViaJNIImpl.zaldaViaSipJni.rk_hangup(zaldaViaJNIImpl.callInfo.veCallNo);
        			zaldaViaJNIImpl.callInfo.veCallNo = -1;
        		}
        		zaldaViaJNIImpl.notifyCallFree();
            }
        });
	}
	
	@Override
	public void onPeerConnectionError(final String errorString) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
            	RKCloudLog.i(TAG, "--onPeerConnectionError--" + errorString);
            	int callNo;
        		// callNo is read under the callInfo lock, the same lock ZaldaViaJNIImpl holds
        		// while clearing the client.
        		synchronized (zaldaViaJNIImpl.callInfo) {
        			callNo = zaldaViaJNIImpl.callInfo.veCallNo;
        		}
    			// With a call in progress the error ends it through hangup; without one, the app
    			// is told the ICE connection failed.
    			if (callNo > -1) {
    				zaldaViaJNIImpl.hangup(zaldaViaJNIImpl.callInfo.veCallNo);
    			} else {
    				RKCloudLog.i(TAG, "--recive ice error, report app level");
    				zaldaViaJNIImpl.notifyIceConnectfailed();
    			}
            }
        });
	}

	@Override
	public void onLocalDescription(final SessionDescription sdp) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
            	// This replaces localSdp wholesale, and later onIceCandidate calls splice into
            	// this text.
            	zaldaViaJNIImpl.callInfo.localSdp = sdp.description;
    			RKCloudLog.i(TAG, "--onLocalDescription sdp : " + zaldaViaJNIImpl.callInfo.localSdp);
            }
        });
	}
	
	/**
	 * Stops a pending timeout report without touching isReportSDP.
	 */
	public void cancelTimer() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onIceGatheringStateChange(final PeerConnection.IceGatheringState state) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
        		RKCloudLog.i(TAG, "--onIceGatheringStateChange--state--" + state);
        		
        		zaldaViaJNIImpl.callInfo.iceGatheringState = state;
        		
            	if (state == PeerConnection.IceGatheringState.COMPLETE) {
            		// Only the first of COMPLETE or the timeout task to flip the flag reports, so
            		// each gathering round yields one event 100.
            		if (!isReportSDP.compareAndSet(false, true)) {
            			return;
            		}
            		
            		if (timer != null) {
            			timer.cancel();
            			timer = null;
            		}
            		
            		String reSdp = zaldaViaJNIImpl.callInfo.localSdp;
	        		if (zaldaViaJNIImpl.listener != null && zaldaViaJNIImpl.callInfo.peerConnectionClient != null) {
	        			// Event 100 carries the local SDP with every candidate spliced in so far,
	        			// and is sent only while a client exists.
	        			zaldaViaJNIImpl.listener.onEvent(100, reSdp);
	        		}
            	} else if (PeerConnection.IceGatheringState.GATHERING == state){
            		// A new gathering round reopens reporting and restarts the 3000 ms timeout.
            		isReportSDP.set(false);
            		
            		if (timer != null) {
            			timer.cancel();
            		}
            		
            		// 超时未收集完成时，直接上报当前SDP
            		timer = new Timer();
                	// The task runs on the Timer's own thread, not on looperExecutor, and sends
                	// whatever SDP is stored when it fires.
                	timer.schedule(new TimerTask() {
    					@Override
    					public void run() {
    						if (!isReportSDP.compareAndSet(false, true)) {
    							return ;
    						}
    						
    						String sdp = zaldaViaJNIImpl.callInfo.localSdp;
    						
    				        if (zaldaViaJNIImpl.listener != null && zaldaViaJNIImpl.callInfo.peerConnectionClient != null) {
    				        	zaldaViaJNIImpl.listener.onEvent(100, sdp);
    				        }
    					}
    				}, GATHERING_TIMEOUT);
        		}
            }
        });
	}
}
