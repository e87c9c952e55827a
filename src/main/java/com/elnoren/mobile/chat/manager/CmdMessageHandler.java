package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.gartetor.common.GsonHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * Sends command messages: silent IM messages that carry an action and its data instead of text,
 * for the receiving clients to act on.
 */
public class CmdMessageHandler {
    /** Action of the command that tells a chat about the course it belongs to. */
    public static final String ACTION_COURSE_CHAT = "course_chat";

    private static CmdMessageHandler instance;

    private Context context;

    public static synchronized CmdMessageHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new CmdMessageHandler(activity.getApplicationContext());
        }
        return instance;
    }

    private CmdMessageHandler(Context context) {
        this.context = context;
    }

    /** Tells the chat (a group or one user) about its course, given as JSON in "courseChatInfo". */
    public void sendCourseChatCmd(String chatId, boolean isGroup, ChatCourseInfo courseInfo) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.addBody(new EMCmdMessageBody(ACTION_COURSE_CHAT));
        message.setAttribute("courseChatInfo", GsonHelper.getInstance().toJson(courseInfo));
        message.setChatType(isGroup ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        message.setTo(chatId);
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
