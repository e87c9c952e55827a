package com.elnoren.mobile.live;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.elnoren.fanya.common.model.PullLinks;

/**
 * Pull side of the live window: plays one of the params' pull urls in a video view and reports
 * start, retry, stop and window size to the controller.
 */
public class LivePlayer extends FrameLayout {

    private static final int MAX_RETRY = 3;
    private static final long RETRY_DELAY = 3000;

    private final VideoView videoView;

    private LivePullListener pullListener;

    private LiveParams liveParams;
    private String pullUrl;
    private int retryCount;

    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            play();
        }
    };

    public LivePlayer(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                retryCount = 0;
                LiveStateManager.setState(LiveStateManager.STATE_PLAYING);
                if (pullListener != null) {
                    pullListener.onPullStarted(liveParams, pullUrl);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (retryCount < MAX_RETRY) {
                    retryCount++;
                    if (pullListener != null) {
                        pullListener.onPullRetry(liveParams, pullUrl);
                    }
                    postDelayed(retryTask, RETRY_DELAY);
                } else {
                    stop();
                }
                return true;
            }
        });
        // A live stream completes when the streamer ends the live.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
    }

    public void setOnPullListener(LivePullListener listener) {
        this.pullListener = listener;
    }

    public void startLive(LiveParams params, String id) {
        this.liveParams = params;
        this.pullUrl = choosePullUrl(params.getPullUrl());
        this.retryCount = 0;
        LiveStateManager.setActive(true);
        LiveStateManager.setState(LiveStateManager.STATE_STARTING);
        play();
    }

    /**
     * The http-flv link first, then rtmp, then the original stream.
     */
    private String choosePullUrl(PullLinks links) {
        if (links == null) {
            return null;
        }
        if (!TextUtils.isEmpty(links.getFlvPullUrl())) {
            return links.getFlvPullUrl();
        }
        if (!TextUtils.isEmpty(links.getRtmpPullUrl())) {
            return links.getRtmpPullUrl();
        }
        return links.getOriginalPullUrl();
    }

    private void play() {
        if (TextUtils.isEmpty(pullUrl)) {
            stop();
            return;
        }
        videoView.setVideoPath(pullUrl);
        videoView.start();
    }

    public void resume() {
        if (pullUrl != null) {
            if (retryCount > 0) {
                play(); // left while it reconnected: the retry held back in pause
            } else {
                videoView.start();
            }
            LiveStateManager.setState(LiveStateManager.STATE_PLAYING);
        }
    }

    public void pause() {
        removeCallbacks(retryTask); // no retry starts the live behind another screen
        videoView.pause();
        LiveStateManager.setState(LiveStateManager.STATE_PAUSED);
    }

    private void stop() {
        removeCallbacks(retryTask);
        videoView.stopPlayback();
        LiveStateManager.resetState();
        LiveStateManager.setActive(false);
        if (pullListener != null) {
            pullListener.onPullStopped(liveParams);
        }
    }

    public void destroy() {
        stop();
        pullUrl = null;
    }

    /**
     * The player has no state of its own that back would leave.
     */
    public boolean onBack() {
        return false;
    }

    /**
     * Seconds played, the time a danmaku sent now belongs to.
     */
    public String getDanmakuTimeBySecond() {
        return String.valueOf(videoView.getCurrentPosition() / 1000);
    }

    /**
     * The window is 16:9 of the width it gets.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The window takes the whole width it is offered, also when laid out as wrap_content.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pullListener != null) {
            pullListener.onPullWindowChanged(WindowStyle.NORMAL, w, h);
        }
    }
}
