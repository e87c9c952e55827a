package com.elnoren.mobile.chat.widget;

import android.content.Context;

/**
 * The group chat card under the name AttachmentViewFactory gives it (type 23, and type 30 of
 * atype 37, the cases GroupChatAttachmentView binds).
 */
public class ChatFormAttachmentView extends GroupChatAttachmentView {

    public ChatFormAttachmentView(Context context) {
        super(context);
    }
}
