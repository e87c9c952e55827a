package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * Card for a share (type 34): the file card with its own icon and title.
 */
public class ShareAttachmentView extends FileAttachmentView {

    public ShareAttachmentView(@NonNull Context context) {
        super(context, R.drawable.icon_att_weburl, "分享");
    }
}
