package com.elnoren.fanya.aphone.ui.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.elnoren.fanya.aphone.ui.chapter.CardWebJsBridge;
import com.elnoren.fanya.aphone.view.MoocVideoView;
import com.elnoren.fanya.common.AppConstants;
import com.elnoren.fanya.common.model.VideoBean;
import com.elnoren.video.support.AppConfig;

import java.io.File;

/**
 * Plays the video of a chapter card. CardWebJsBridge keeps the VideoBean and passes only its
 * objectid and knowledgeId; a copy saved in the video directory plays instead of the stream.
 * The player closes when the card page is closed for another client (AppConstants.closeVideoAction).
 */
public class VideoPlayerActicity extends Activity {

    private MoocVideoView videoView;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(closeReceiver, new IntentFilter(AppConstants.closeVideoAction));
        String objectId = getIntent().getStringExtra("objectid");
        String knowledgeId = getIntent().getStringExtra("knowledgeId");
        VideoBean video = CardWebJsBridge.findVideoBean(objectId, knowledgeId);
        if (video == null) {
            finish();
            return;
        }

        FrameLayout layout = new FrameLayout(this);
        videoView = new MoocVideoView(this);
        layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        videoView.setVideo(video);
        videoView.setMediaController(new MediaController(this));
        File local = new File(AppConfig.videoDir + File.separator + objectId + ".mp4");
        videoView.setVideoURI(local.exists() ? Uri.fromFile(local) : Uri.parse(video.getUrl()));
        // where the student got to and left off (seconds), as the view's pause() writes them back
        videoView.setMaxProgress(video.getHeadOffset() * 1000);
        videoView.seekTo(video.getPlayTime() * 1000);
        videoView.start();
    }

    /** The VideoView reopens the video at 0 after Home; it goes on where the view's pause() left it. */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && videoView.getCurPos() > 0) {
            videoView.seekTo(videoView.getCurPos());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
