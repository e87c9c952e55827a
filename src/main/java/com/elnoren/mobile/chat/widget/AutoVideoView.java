/*
 * Video message tile: an inflated layout with a cover, a play button and two caption texts along
 * the bottom. Either setVideoInfo or setAttVideo fills it. setVideoInfo passes the info to the
 * cover, which then draws download progress. setAttVideo clears the cover's info, so no progress
 * overlay is drawn. The left caption shows the formatted file size. setType pads the caption on
 * the side that matches the bubble's direction.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VideoManager;
import com.elnoren.mobile.note.bean.AttVideo;
import com.gartetor.util.DisplayUtils;

import java.text.DecimalFormat;

public class AutoVideoView extends RelativeLayout {


    /**
     * The view references are filled from R.layout.view_auto_video, so that layout must contain
     * these ids with these view types.
     */
    public AutoVideoCoverView coverView;
    public ImageView playButton;
    private TextView bottomLeftText;
    private TextView bottomRightText;
    private TYPE type = TYPE.TYPE_NULL;

    public AutoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AutoVideoView(Context context) {
        this(context, null);
    }

    private void initViews() {
        setWillNotDraw(false);

        LayoutInflater.from(getContext()).inflate(R.layout.view_auto_video, this);
        coverView = (AutoVideoCoverView) findViewById(R.id.avc_message);
        playButton = (ImageView) findViewById(R.id.iv_play);
        bottomLeftText = (TextView) findViewById(R.id.tvBottomLeft);
        bottomRightText = (TextView) findViewById(R.id.tvBottomRight);
    }


    /**
     * videoInfo must be non-null; its size and duration are read before the cover gets it.
     */
    public void setVideoInfo(VideoManager.VideoInfo videoInfo) {
        bottomLeftText.setText(formatSize(videoInfo.getSize()));
        bottomRightText.setText(formatDuration(videoInfo.getDuration()));
        coverView.setVideoInfo(videoInfo);
    }

    public void setAttVideo(AttVideo attVideo) {
        // With a null info the cover's progress and duration become 0, so the cover shows only its
        // image.
        coverView.setVideoInfo(null);
        bottomLeftText.setText(formatSize(attVideo.getFileLength()));
        bottomRightText.setText(formatDuration(attVideo.getVideoLength()));
    }

    /**
     * Zero gives an empty caption. Otherwise the first unit reaching 0.1 is used, with one
     * decimal. For example, 1572864 bytes gives 1.5M and 5000 bytes gives 4.9K. Only lengths under
     * about 103 bytes fall through to plain bytes, such as 50B.
     */
    protected String formatSize(long length) {
        if (length == 0) {
            return "";
        }
        double mbSize = length / (1024.0 * 1024.0);
        if (mbSize >= 0.1) {
            return new DecimalFormat("0.0").format(mbSize) + "M";
        }
        double kbSize = length / 1024.0;
        if (kbSize >= 0.1) {
            return new DecimalFormat("0.0").format(kbSize) + "K";
        }
        return length + "B";
    }

    private String formatDuration(long aLong) {
        return "";
    }

    /**
     * TYPE_CHAT_LEFT adds 3 dp before the left caption. Every other type, TYPE_NULL included, adds
     * 3 dp after the right caption.
     */
    public void setType(TYPE type) {
        this.type = type;
        if (type == TYPE.TYPE_CHAT_LEFT) {
            bottomLeftText.setPadding(DisplayUtils.dpToPx(getContext(),3), 0, 0, 0);
        } else {
            bottomRightText.setPadding(0, 0, DisplayUtils.dpToPx(getContext(),3), 0);
        }
    }

    public enum TYPE {
        TYPE_CHAT_LEFT,
        TYPE_CHAT_RIGHT,
        TYPE_NULL
    }
}
