package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * Card for a name card (type 37): the file card with its own icon and title.
 */
public class CardAttachmentView extends FileAttachmentView {

    public CardAttachmentView(@NonNull Context context) {
        super(context, R.drawable.icon_att_app_tag, "名片");
    }
}
