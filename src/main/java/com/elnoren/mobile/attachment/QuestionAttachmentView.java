package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * Card for a test question (type 22): the file card with its own icon and title.
 */
public class QuestionAttachmentView extends FileAttachmentView {

    public QuestionAttachmentView(@NonNull Context context) {
        super(context, R.drawable.icon_att_app_tag, "试题");
    }
}
