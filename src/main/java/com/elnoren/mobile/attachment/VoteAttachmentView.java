package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * Card for a vote (type 21): the file card with its own icon and title.
 */
public class VoteAttachmentView extends FileAttachmentView {

    public VoteAttachmentView(@NonNull Context context) {
        super(context, R.drawable.icon_att_app_tag, "投票");
    }
}
