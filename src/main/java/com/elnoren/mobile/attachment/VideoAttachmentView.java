package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * Card for a video attachment (type 18): the file card with its own icon and title.
 */
public class VideoAttachmentView extends FileAttachmentView {

    public VideoAttachmentView(@NonNull Context context) {
        super(context, R.drawable.icon_att_video, "视频");
    }
}
