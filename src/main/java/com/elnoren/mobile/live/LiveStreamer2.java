package com.elnoren.mobile.live;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Push side of the live window: drives the shared LiveStreamer (camera preview, then the push to
 * the params' push url) and reports start, stop, window size and full screen to the controller.
 * A tap on the window switches full screen; back leaves it.
 */
public class LiveStreamer2 extends FrameLayout implements LiveStreamListener {

    /**
     * Delay before a push that failed with a stream error is started again.
     */
    private static final long RECONNECT_DELAY = 3000;

    private ReplayEventListener pushListener;

    private LiveParams liveParams;

    private boolean fullScreen;

    /**
     * elapsedRealtime when the push was reported started; 0 while nothing is pushed.
     */
    private long pushStartTime;

    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            LiveStreamer liveStreamer = LiveStreamer.getInstance();
            liveStreamer.setReconnecting(false);
            if (liveStreamer.getStreamer() != null) {
                liveStreamer.getStreamer().startStream();
            }
        }
    };

    public LiveStreamer2(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(!fullScreen);
            }
        });
    }

    public void setOnPushListener(ReplayEventListener listener) {
        this.pushListener = listener;
    }

    /**
     * fromLivingRoom: the page comes back to a live that is still pushing (from the floating
     * window), so the push goes on and is only reported.
     */
    public void startLive(LiveParams params, String id, boolean fromLivingRoom) {
        this.liveParams = params;
        LiveStreamer liveStreamer = LiveStreamer.getInstance();
        liveStreamer.setup(getContext());
        liveStreamer.addListener(this);
        liveStreamer.getStreamer().setUrl(params.getPushUrl());
        LiveStateManager.setActive(true);
        if (fromLivingRoom && liveStreamer.isStreaming()) {
            onStreamSuccess();
            return;
        }
        LiveStateManager.setState(LiveStateManager.STATE_STARTING);
        if (liveStreamer.isInitialized()) {
            liveStreamer.getStreamer().startStream();
        } else {
            // The push starts in onInitialized, once the preview is ready.
            liveStreamer.getStreamer().startCameraPreview();
        }
    }

    public void resume() {
        LiveStreamer liveStreamer = LiveStreamer.getInstance();
        liveStreamer.setPaused(false);
        if (liveStreamer.isStreaming()) {
            LiveStateManager.setState(LiveStateManager.STATE_PLAYING);
        }
    }

    public void pause() {
        LiveStreamer liveStreamer = LiveStreamer.getInstance();
        liveStreamer.setPaused(true);
        if (liveStreamer.isStreaming()) {
            LiveStateManager.setState(LiveStateManager.STATE_PAUSED);
        }
    }

    /**
     * Stops the push, releases the shared streamer and reports the push stopped.
     */
    public void destroy() {
        removeCallbacks(reconnectTask);
        LiveStreamer liveStreamer = LiveStreamer.getInstance();
        liveStreamer.removeListener(this);
        if (liveStreamer.getStreamer() != null) {
            liveStreamer.getStreamer().stopStream();
        }
        liveStreamer.reset();
        pushStartTime = 0;
        LiveStateManager.resetState();
        LiveStateManager.setActive(false);
        if (pushListener != null) {
            pushListener.onPushStopped(liveParams);
        }
    }

    /**
     * @return true when back only left full screen
     */
    public boolean onBack() {
        if (fullScreen) {
            setFullScreen(false);
            return true;
        }
        return false;
    }

    /**
     * Seconds since the push started, the time a danmaku sent now belongs to.
     */
    public String getDanmakuTimeBySecond() {
        if (pushStartTime == 0) {
            return "0";
        }
        return String.valueOf((SystemClock.elapsedRealtime() - pushStartTime) / 1000);
    }

    private void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        requestLayout();
        if (pushListener != null) {
            pushListener.onPushStateChanged(fullScreen, getWidth(), getHeight());
        }
    }

    /**
     * Outside full screen the window is 16:9 of the width it gets; in full screen it takes all the
     * height it is offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The window takes the whole width it is offered, also when laid out as wrap_content.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (fullScreen) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pushListener != null) {
            pushListener.onPushWindowChanged(fullScreen ? WindowStyle.FULL_SCREEN : WindowStyle.NORMAL, w, h);
        }
    }

    @Override
    public void onInitialized() {
        LiveStreamer.getInstance().getStreamer().startStream();
    }

    @Override
    public void onStreamSuccess() {
        LiveStreamer liveStreamer = LiveStreamer.getInstance();
        liveStreamer.setStreaming(true);
        liveStreamer.setReconnecting(false);
        if (pushStartTime == 0) {
            pushStartTime = SystemClock.elapsedRealtime();
        }
        LiveStateManager.setState(liveStreamer.isPaused()
                ? LiveStateManager.STATE_PAUSED : LiveStateManager.STATE_PLAYING);
        if (pushListener != null) {
            pushListener.onPushStarted(liveParams);
        }
    }

    /**
     * Camera or microphone unusable (LiveStreamer has shown why): the live cannot be pushed.
     */
    @Override
    public void onDeviceError(int what, String error_msg) {
        destroy();
    }

    @Override
    public void onCameraServiceDied() {
        destroy();
    }

    /**
     * The push broke off (network): start it again after a while, once at a time.
     */
    @Override
    public void onStreamError() {
        LiveStreamer liveStreamer = LiveStreamer.getInstance();
        if (liveStreamer.isReconnecting()) {
            return;
        }
        liveStreamer.setReconnecting(true);
        postDelayed(reconnectTask, RECONNECT_DELAY);
    }
}
