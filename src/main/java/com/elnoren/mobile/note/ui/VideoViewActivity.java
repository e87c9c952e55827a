package com.elnoren.mobile.note.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.note.bean.AttVideo;
import com.gartetor.util.ToastUtils;

/**
 * Plays a note's video attachment full screen: the downloaded file "attVideo_path" when given,
 * otherwise the address of the "attVideo" attachment.
 */
public class VideoViewActivity extends BaseActivity2 {

    private VideoView videoView;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(0xff000000);
        videoView = new VideoView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        layout.addView(videoView, params);
        setContentView(layout);

        String path = getIntent().getStringExtra("attVideo_path");
        Uri uri = null;
        if (!TextUtils.isEmpty(path)) {
            // A note's video is handed on as its local file or as its address on the server.
            uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path));
        } else {
            AttVideo video = getIntent().getParcelableExtra("attVideo");
            if (video != null && !TextUtils.isEmpty(video.getUrl())) {
                uri = Uri.parse(video.getUrl());
            }
        }
        if (uri == null) {
            ToastUtils.showText(this, "视频地址无效");
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(uri);
        videoView.start();
    }

    /** The VideoView reopens the video at 0 after Home; it goes on where onPause left it. */
    @Override
    protected void onResume() {
        super.onResume();
        if (position > 0) {
            videoView.seekTo(position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        if (videoView != null && videoView.getCurrentPosition() > 0) {
            position = videoView.getCurrentPosition();
        }
    }
}
