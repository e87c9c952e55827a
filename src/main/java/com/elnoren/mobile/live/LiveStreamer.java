/*
 * Owns the one KSYStreamer used to push a live stream, behind a lazily created singleton. setup
 * builds and configures the streamer once, and reset releases it and clears the state flags so
 * that the next setup builds a fresh one. The streamer's info and error callbacks become
 * LiveStreamListener events, and camera or microphone failures also show a toast. fetchLiveStatus
 * asks a status URL for a stream's status on a shared background thread and hands the result to
 * every LiveStatusListener on the handler's thread. Apart from initialized, which onInfo sets, the
 * flags and counters are plain values written through their setters.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * 直播工具类
 */
public class LiveStreamer implements  KSYStreamer.OnErrorListener,
        KSYStreamer.OnInfoListener, StatsLogReport.OnLogEventListener {

    private Context context;

    private KSYStreamer streamer;

    /**
     * Static and single-threaded, so status requests from any call run one after another in the
     * background.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Being a HashSet, adding the same listener twice registers it once, and callbacks run in no
     * fixed order. Listeners must not add or remove themselves inside a callback, since the
     * for-each loops would then see the set change.
     */
    private final Set<LiveStreamListener> listeners = new HashSet<>();

    private final Set<LiveStatusListener> messageListeners = new HashSet<>();

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that first
     * calls getInstance. That thread must have a looper, and status results are delivered there.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Set to true only by info code 1000, and set back to false by reset.
     */
    private boolean initialized;

    private volatile boolean streaming;

    private volatile boolean paused;

    private volatile boolean muted;

    /**
     * Guards fetchLiveStatus so that at most one status request is in flight; calls made in the
     * meantime are dropped, not queued.
     */
    private volatile boolean requesting;

    private volatile boolean reconnecting;

    private AtomicLong frameCount = new AtomicLong();

    private AtomicLong byteCount = new AtomicLong();

    private LiveStreamer() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily,
     * and class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final LiveStreamer instance = new LiveStreamer();
    }

    public static LiveStreamer getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Does nothing when a streamer already exists, so a new context or a changed orientation takes
     * effect only after reset.
     */
    public void setup(Context context) {
        if (null == streamer) {
            // The application context is kept because this singleton can outlive any activity
            // passed in.
            this.context = context.getApplicationContext();
            streamer = new KSYStreamer(this.context);
            // 设置推流地址
            String url = "rtmp://uplive.example/live/STREAM_NAME?vdoid=VIDEO_ID";
            streamer.setUrl(url);
            // 设置预览分辨率
            streamer.setPreviewResolution(480, 0);
            // 设置推流分辨率
            streamer.setTargetResolution(480, 0);
            // 设置预览帧率
            streamer.setPreviewFps(15.0f);
            // 设置推流帧率
            streamer.setTargetFps(15.0f);
            // 设置视频码率
            streamer.setVideoKBitrate(400, 600, 200);
            // 设置滤镜
            streamer.getImgTexFilterMgt()
                    .setFilter(streamer.getGLRender(), 0);
            // 设置音频采样率
            streamer.setAudioSampleRate(44100);
            // 设置音频码率
            streamer.setAudioKBitrate(48);
            // 采集摄像头前置画面镜像
            streamer.setFrontCameraMirror(true);
            // 设置编码模式
            streamer.setEncodeMethod(3);
            // 非竖屏时旋转推流画面
            int rotation = this.context.getResources().getConfiguration().orientation
                    != Configuration.ORIENTATION_PORTRAIT ? 90 : 0;
            // Read only at setup time; a later rotation of the device does not change it.
            streamer.setRotateDegrees(rotation);
            // 设置是否开启状态统计功能
            streamer.setEnableStreamStatModule(true);
            // 设置直播组件信息回调的listener
            streamer.setOnInfoListener(this);
            // 设置直播组件错误回调的listener
            streamer.setOnErrorListener(this);
            // 设置日志输出listener
            streamer.setOnLogEventListener(this);
        }
    }

    /**
     * Clears every flag and counter except requesting, releases the streamer and drops the
     * context, so the next setup builds and configures a new streamer.
     */
    public void reset() {
        frameCount.set(0);
        byteCount.set(0);
        initialized = false;
        streaming = false;
        paused = false;
        muted = false;
        reconnecting = false;
        if (null != streamer) {
            streamer.release();
            streamer = null;
        }
        context = null;
    }

    /**
     * Null before setup and after reset.
     */
    public KSYStreamer getStreamer() {
        return this.streamer;
    }

    public void addListener(LiveStreamListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LiveStreamListener listener) {
        listeners.remove(listener);
    }

    public void addChatListener(LiveStatusListener listener) {
        messageListeners.add(listener);
    }

    public void removeChatListener(LiveStatusListener listener) {
        messageListeners.remove(listener);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public long getFrameCount() {
        return frameCount.get();
    }

    public void setFrameCount(long frameCount) {
        this.frameCount.set(frameCount);
    }

    public long getByteCount() {
        return byteCount.get();
    }

    public void setByteCount(long byteCount) {
        this.byteCount.set(byteCount);
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    /**
     * Only codes 0 and 1000 reach listeners; the bitrate, slow-network and unknown codes are only
     * logged.
     */
    @Override
    public void onInfo(int what, int msg1, int msg2) {
        switch (what) {
            case 3003:
                // Integer division: a msg1 of 450999 logs 450.
                Log.i("live_tag","码率下调：" + msg1 / 1000 + "kpbs");
                break;
            case 3002:
                Log.i("live_tag","码率上调：" + msg1 / 1000 + "kbps");
                break;
            case 0:
                Log.i("live_tag", "推流成功");
                //开始推流成功，通知监听
                for (LiveStreamListener listener : listeners) {
                    listener.onStreamSuccess();
                }
                break;
            case 3001:
                Log.i("live_tag", "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
                break;
            // initialized is set before the listeners run, so they see isInitialized() as true.
            case 1000:
                Log.i("live_tag","推流初始化完成");
                initialized = true;
                for (LiveStreamListener listener : listeners) {
                    listener.onInitialized();
                }
                break;
            default:
                Log.i("live_tag", "OnInfo() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
        }
    }

    /**
     * Runs two passes. The first logs, builds a toast message for camera and microphone failures,
     * and handles the camera service exit; the second chooses the listener event.
     */
    @Override
    public void onError(int what, int msg1, int msg2) {
        // Stays null for every code outside the four camera and microphone failures.
        String message = null;
        switch (what) {
            case -2001:
                Log.i("live_tag", "摄像头未知错误");
                message = "摄像头未知错误，请检查是否开启摄像头权限";
                ToastUtils.show(context, message);
                break;
            case -2002:
                Log.i("live_tag", "打开摄像头失败");
                message = "打开摄像头失败，请检查是否开启摄像头权限";
                ToastUtils.show(context, message);
                break;
            case -2006:
                Log.i("live_tag", "系统Camera服务进程退出");
                // Stops the preview on this same instance's streamer before telling listeners that
                // the camera service died.
                getInstance().getStreamer().stopCameraPreview();
                for (LiveStreamListener listener : listeners) {
                    listener.onCameraServiceDied();
                }
                break;
            case -2005:
                Log.i("live_tag", "录音开启未知错误");
                message = "录音开启未知错误，请检查是否开启麦克风权限";
                ToastUtils.show(context, message);
                break;
            case -2003:
                Log.i("live_tag", "录音开启失败");
                message = "录音开启失败，请检查是否开启麦克风权限";
                ToastUtils.show(context, message);
                break;
            case -2004:
                Log.i("live_tag","音频采集PTS差值超过：" + msg1 + "ms");
                break;
            case -1008:
                Log.i("live_tag","音频编码初始化失败");
                break;
            case -1004:
                Log.i("live_tag","视频编码器初始化失败");
                break;
            case -1011:
                Log.i("live_tag","音频编码失败");
                break;
            case -1003:
                Log.i("live_tag","视频编码失败");
                break;
            case -1007:
                Log.i("live_tag","网络连接断开");
                break;
            case -1006:
                Log.i("live_tag","网络连接失败");
                break;
            case -1009:
                Log.i("live_tag","URL域名解析失败");
                break;
            case -1010:
                Log.i("live_tag","向服务器推流失败");
                break;
            default:
                Log.i("live_tag", "onError() what：" + what + " msg1：" + msg1 + " msg2：" + msg2);
        }

        switch (what) {
            case -2001:
            case -2002:
            case -2005:
            case -2003:
                for (LiveStreamListener listener : listeners) {
                    listener.onDeviceError(what, message);
                }
                break;
            // Already reported as onCameraServiceDied above, so it is not also treated as a stream
            // error.
            case -2006:
                break;
            // Every other code, including the audio PTS warning that is only logged and the
            // encoder or network failures, is sent as onStreamError.
            default:
                for (LiveStreamListener listener : listeners) {
                    listener.onStreamError();
                }
        }
    }

    @Override
    public void onLogEvent(StringBuilder stringBuilder) {
        Log.i("live_tag", "onLogEvent() ：" + stringBuilder);
    }

    /**
     * 查询直播状态并通知监听
     */
    public void fetchLiveStatus(final String streamName, final String liveId) {
        if (requesting) return;
        requesting = true;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Map<String, Integer> result = null;
                String url = ApiUrls.getLiveStatusUrl(streamName, liveId);
                try {
                    String response = NetworkUtils2.getString(url);
                    Logger.d("Live Response Live Status : result = " + response);
                    // An empty body, a missing or empty livestatus, bad JSON or a non-numeric
                    // value all leave result null. For example, {"livestatus":"2"} gives
                    // {streamName: 2}, while {} adds no entry here.
                    if (!StringUtils3.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        String livestatusStr = jsonObject.optString("livestatus");
                        if (!StringUtils3.isEmpty(livestatusStr)) {
                            int livestatus = Integer.parseInt(livestatusStr);
                            result = new HashMap<>();
                            result.put(streamName, livestatus);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Every failure path ends here with the fixed value 3856 for the stream, so
                    // listeners always get exactly one entry.
                    if (null == result) {
                        result = new HashMap<>();
                        result.put(streamName, 3856);
                    }
                    final Map<String, Integer> resultSnapshot = result;
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The map holds exactly one entry on every path, so next() cannot run
                            // out.
                            Map.Entry<String, Integer> entry = resultSnapshot.entrySet().iterator().next();
                            Iterator<LiveStatusListener> iterator = messageListeners.iterator();
                            while(iterator.hasNext()) {
                                LiveStatusListener listener = iterator.next();
                                listener.onStatusChanged(entry.getKey(), entry.getValue());
                            }
                        }
                    });
                    // Cleared after posting rather than after delivery, so a new request may start
                    // before the listeners have seen this result.
                    requesting = false;
                }
            }
        });
    }
}
