package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * Card for a review (type 38): the file card with its own icon and title.
 */
public class ReviewAttachmentView extends FileAttachmentView {

    public ReviewAttachmentView(@NonNull Context context) {
        super(context, R.drawable.icon_att_app_tag, "点评");
    }
}
