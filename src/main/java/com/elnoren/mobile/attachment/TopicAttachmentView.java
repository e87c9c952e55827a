package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * Card for a topic (type 27): the file card with its own icon and title.
 */
public class TopicAttachmentView extends FileAttachmentView {

    public TopicAttachmentView(@NonNull Context context) {
        super(context, R.drawable.icon_att_default_pic, "话题");
    }
}
