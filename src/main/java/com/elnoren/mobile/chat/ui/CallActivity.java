/*
 * Base call screen that holds the audio state its subclasses share: the AudioManager fetched in
 * onCreate, a SoundPool with soundId for the ring, a Ringtone, the call ids and the current
 * CallingState. onDestroy undoes this setup. It releases the pool, stops a playing ringtone, puts
 * the audio mode back to normal, unmutes the microphone and removes the call state listener from
 * the SDK's call manager.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;

import com.android.common.BaseActivity;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;

public class CallActivity extends BaseActivity {
	protected AudioManager audioManager;
	protected SoundPool soundPool;
	protected Ringtone ringtone;
	// 由子类加载到 soundPool 中的铃声 id
	protected int soundId;
	protected boolean isConnected;
	
	protected EMCallStateChangeListener callStateListener;
	
	protected String callId;
	protected String callerId;
	
	protected String peerName;
	
	/*callState:
     * NORMAL	 正常通话
     * REFUESD	 拒绝接听
     * BEREFUESD 对方拒绝接听
     * UNANSWERED 未接听
     * OFFLINE	 离线
     * NORESPONSE 未响应
     * BUSY */
    enum CallingState { CANCED ,NORMAL , REFUESD , BEREFUESD , UNANSWERED , OFFLINE , NORESPONSE , BUSY };
    
    protected CallingState callState = CallingState.CANCED;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(soundPool != null)
			soundPool.release();
		if(ringtone != null && ringtone.isPlaying())
			ringtone.stop();

		// This relies on onCreate having set audioManager, because there is no null check here.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		
		if (callStateListener != null) {
			EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
		}
	}

	protected int playRingSound() {
		int result = -1;
		try {
			audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			audioManager.getStreamVolume(AudioManager.STREAM_RING);
			audioManager.setMode(AudioManager.MODE_RINGTONE);
        	audioManager.setSpeakerphoneOn(false);
        	
			// Loops the ring forever (-1) at 0.3 volume on both channels with normal rate.
			// SoundPool returns a stream id, or 0 if it could not play. Any exception, such as
			// soundPool still being null, makes the method return -1.
			result = soundPool.play(soundId, 0.3f, 0.3f, 1, -1, 1);
        } catch (Exception se) {
        	result = -1;
        }
        
        return result;
	}
	
	/**
	 * Empty in this class; subclasses may override it to react to call status codes.
	 */
	protected void onCallStatusChanged(int status){
		
	}
	
	
	protected void enableSpeaker() {
		try {
			if (!audioManager.isSpeakerphoneOn())
				audioManager.setSpeakerphoneOn(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void disableSpeaker() {
		try {
			if (audioManager != null && audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
