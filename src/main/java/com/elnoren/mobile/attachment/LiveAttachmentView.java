package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * Card for a live broadcast (type 24): the file card with its own icon and title.
 */
public class LiveAttachmentView extends FileAttachmentView {

    public LiveAttachmentView(@NonNull Context context) {
        super(context, R.drawable.icon_att_video, "直播");
    }
}
