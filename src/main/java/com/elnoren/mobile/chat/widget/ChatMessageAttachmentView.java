package com.elnoren.mobile.chat.widget;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.FileAttachmentView;

/**
 * Card for forwarded chat messages (type 31): the file card with its own icon and title.
 */
public class ChatMessageAttachmentView extends FileAttachmentView {

    public ChatMessageAttachmentView(Context context) {
        super(context, R.drawable.icon_att_app_tag, "聊天记录");
    }
}
