package com.elnoren.mobile.settings;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.FileAttachmentView;

/**
 * Card for a settings attachment (type 24): the file card with its own icon and title.
 */
public class SettingsAttachmentView extends FileAttachmentView {

    public SettingsAttachmentView(Context context) {
        super(context, R.drawable.icon_att_app_tag, "设置");
    }
}
