package com.elnoren.mobile.main.branch;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.FileAttachmentView;

/**
 * Card for a branch attachment (type 20): the file card with its own icon and title.
 */
public class BranchAttachmentView extends FileAttachmentView {

    public BranchAttachmentView(Context context) {
        super(context, R.drawable.icon_att_app_tag, "分馆");
    }
}
