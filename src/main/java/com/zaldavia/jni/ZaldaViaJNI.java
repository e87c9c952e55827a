/*
 * Declares the call engine's operations as abstract methods on one class, and its static
 * getInstance returns whatever ZaldaViaJNIImpl.getInstance() gives, so callers code against this
 * type alone. Engine events come back through the StatusListener handed to initialize, which
 * changeListener can replace later. Calls that act on an existing registration or call take its
 * int number, named regNo or callNo. Video views are WebRTC SurfaceViewRenderer objects.
 * Statistics reports are delivered to the RKCallStatisticalCallBack passed to getStatisticalData.
 */
package com.zaldavia.jni;

import android.content.Context;

import com.zaldavia.jni.impl.ZaldaViaJNIImpl;
import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;

import org.webrtc.SurfaceViewRenderer;

/** The call engine (SIP signalling + WebRTC media) as the SDK's modules see it. */
public abstract class ZaldaViaJNI {
    /** Receives the engine's events: a type and a JSON text. */
    public interface StatusListener {
        void onEvent(int type, String jsonEvent);
    }

    /**
     * The concrete engine is chosen inside ZaldaViaJNIImpl, not by the caller, so every module
     * reaches the same implementation class through this call.
     */
    public static ZaldaViaJNI getInstance() {
        return ZaldaViaJNIImpl.getInstance();
    }

    /**
     * Both initialize and changeListener take a listener plus an Android Context; events then
     * arrive as an int type and a JSON string that the listener must parse itself.
     */
    public abstract boolean initialize(StatusListener listener, Context context);

    public abstract boolean changeListener(StatusListener listener, Context context);

    public abstract void initMediaServer(String iceServer, String iceUser, String icePwd);

    public abstract void shutdown();

    public abstract int setVideoDisplay(SurfaceViewRenderer localRender, SurfaceViewRenderer remoteRender);

    public abstract int register(String cid, String uid, String pwd, String host);

    public abstract void unregister(int regNo);

    public abstract int dail(String destUid, String host, String key, String cid, String ext, String sdpOffer);

    public abstract int directCall(String cid, String uid, String pwd, String host, int port, String called, String sdpOffer);

    public abstract void hangup(int callNo);

    public abstract void setcallerid(String name, String users);

    public abstract int getCurrentCallno();

    public abstract void answer(int callNo);

    public abstract void muteVideo(boolean mute);

    public abstract int ConfigVideo(int callNo, int width, int height, int rate);

    public abstract int StartVideo(int callNo, int flag);

    public abstract int StopVideo(int callNo, int flag);

    public abstract int SetCamera(int callNo, int cameraId, int channel);

    public abstract int SendText(int callNo, String info);

    public abstract int PreviewVideo(boolean start, int localView, int remoteView);

    public abstract int setCodecFormat(int callNo, int format);

    public abstract int setLayout(int type);

    public abstract int SetRotation(int rotation);

    public abstract void createOffer(boolean isVideo);

    public abstract void createAnswer(String desc);

    public abstract void createAnswer(String remoteSdp, boolean isVideo);

    public abstract void rkcall_media_rtcp(boolean enable);

    public abstract void hold(int callNo, int hold);

    public abstract void sendDtmf(int callNo, String digit, int duration);

    public abstract void setIaxRegInterval(int interval);

    public abstract void updateNetStauts();

    public abstract String getCallInfo(int type);

    public abstract String getNetStat(int callNo);

    public abstract int getNetLevel(int callNo);

    /**
     * isStart and period are passed through together with the callback; reports reach the callback
     * as arrays of org.webrtc StatsReport.
     */
    public abstract void getStatisticalData(boolean isStart, RKCallStatisticalCallBack callBack, long period);
}
