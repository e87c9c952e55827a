package com.elnoren.mobile.chat.widget;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.FileAttachmentView;

/**
 * Card for a vote sent into a chat (type 33): the file card with its own icon and title.
 */
public class ChatVoteAttachmentView extends FileAttachmentView {

    public ChatVoteAttachmentView(Context context) {
        super(context, R.drawable.icon_att_app_tag, "投票");
    }
}
