package com.elnoren.mobile.fanya;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.FileAttachmentView;

/**
 * Card for a course platform attachment (type 17): the file card with its own icon and title.
 */
public class FanyaAttachmentView extends FileAttachmentView {

    public FanyaAttachmentView(Context context) {
        super(context, R.drawable.icon_att_app_tag, "课程");
    }
}
