package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * Card for a class (type 20): the file card with its own icon and title.
 */
public class ClassAttachmentView extends FileAttachmentView {

    public ClassAttachmentView(@NonNull Context context) {
        super(context, R.drawable.icon_att_app_tag, "班级");
    }
}
