package com.elnoren.mobile.chat.widget;

import android.content.Context;

/**
 * The live course card under the name AttachmentViewFactory gives it (type 30 of atype 17 and a
 * type 15 course of type 4, the cases ViewAttachment shows with ChatCourseAttachmentView).
 */
public class ChatMissionAttachmentView extends ChatCourseAttachmentView {

    public ChatMissionAttachmentView(Context context) {
        super(context);
    }
}
