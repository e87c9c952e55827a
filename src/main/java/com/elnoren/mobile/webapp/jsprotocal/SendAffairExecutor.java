/*
 * Sends attachments from the page into a chat, or only reports a status. If "extraInfo" is
 * present, its "status" is posted as a NumberHolder event, plus a GroupChangedEvent for status 1
 * or 2. The call then ends for status 0 or 2, or when "sendMessage" is 1. Otherwise the "message"
 * array becomes attachments. If "openChatView" is true (the default) and a ChattingActivity
 * started this activity for a result, they are returned to it and this activity closes. Otherwise
 * a chat is chosen from "chatid" or "courseChatInfo", and the attachments are either sent through
 * ChatMessageSender or handed to the chat screen it opens.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.event.NumberHolder;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.chat.manager.CmdMessageHandler;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.event.GroupChangedEvent;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_SEND_AFFAIR")
public class SendAffairExecutor extends BaseJsProtocalExecutor {
    public SendAffairExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonParams) {
        if (StringUtils3.isEmpty(jsonParams)) return;

        try {
            JSONObject json = new JSONObject(jsonParams);
            Gson gson = GsonHelper.getGson();
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            JSONObject extraInfo = json.optJSONObject("extraInfo");
            if (extraInfo != null) {

                int status = extraInfo.optInt("status");
                final int sendMessage = extraInfo.optInt("sendMessage");

                // The status event is posted before any early return, so listeners hear it even
                // when nothing is sent.
                EventBus.getDefault().post(new NumberHolder(status));
                if (status == 1 || status == 2) {
                    EventBus.getDefault().post(new GroupChangedEvent());
                }

                // e.g. status 1 with sendMessage 0 goes on to send; status 1 with sendMessage 1
                // stops after both events are posted.
                if (status == 0 || status == 2) return;
                if (sendMessage == 1) return;
            }
            // Any exception from here on, such as one from a missing "message" array, falls to the
            // catch and ends the call without opening anything.
            ArrayList<Attachment> attachments = gson.fromJson(json.optJSONArray("message").toString(), type);
            final boolean openChatView = json.optBoolean("openChatView", true);

            if (openChatView) {
                // getCallingActivity is non-null only when this activity was started for a result;
                // isAssignableFrom also accepts subclasses of ChattingActivity.
                ComponentName className = activity.getCallingActivity();
                if (className != null) {
                    if (ChattingActivity.class.isAssignableFrom(Class.forName(className.getClassName()))) {
                        final Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("attachmentList", attachments);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                        return;
                    }
                }
            }
            // The EXTRA_FROM this activity was started with, default 0, is copied onto the chat
            // intent when the chat screen opens.
            int from = activity.getIntent().getIntExtra(Constants.EXTRA_FROM, 0);

            String chatId = json.optString("chatid");
            JSONObject courseChatJson = json.optJSONObject("courseChatInfo");
            ChatCourseInfo chatCourseInfo = null;
            if (courseChatJson != null) {
                chatCourseInfo = gson.fromJson(courseChatJson.toString(), ChatCourseInfo.class);
            }
            Intent intent;
            // A course chat with its own chatid takes priority. An explicit "chatid" still
            // overrides the course's id as the group name, and the course's id fills in when
            // "chatid" is empty.
            if (chatCourseInfo != null && !StringUtils3.isEmpty(chatCourseInfo.getChatid())) {
                intent = new Intent(getActivity(), CourseChatActivity.class);
                intent.putExtra("chatCourseInfo", chatCourseInfo);
                if (StringUtils3.isEmpty(chatId)) {
                    chatId = chatCourseInfo.getChatid();
                }
                intent.putExtra("imGroupName", chatId);
            } else {
                if (StringUtils3.isEmpty(chatId)) return;

                intent = new Intent(getActivity(), ChattingActivity.class);
                // Ids shorter than 13 characters open a one-to-one chat by user name, and longer
                // ones open a group; e.g. a 10-character id sets "imUsername", a 15-character one
                // "imGroupName".
                if (chatId.length() < 13) {
                    intent.putExtra("imUsername", chatId);
                } else {
                    intent.putExtra("imGroupName", chatId);
                }
            }

            // A course-chat command is sent once for each attachment whose course part has type 5,
            // so two such attachments send it twice; chatCourseInfo is null here when the chat
            // came from "chatid" alone.
            for (Attachment attachment : attachments) {
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                if (attChatCourse != null && attChatCourse.getType() == 5) {
                 CmdMessageHandler cmdMessage = CmdMessageHandler.getInstance(getActivity());
                 cmdMessage.sendCourseChatCmd(chatId, true, chatCourseInfo);
                }
            }

            // With openChatView false, the intent built above is never started; it served only to
            // choose and check the chat id.
            if (!openChatView) {
                ChatMessageSender sender = new ChatMessageSender(activity);
                sender.sendAttachments(chatId, chatId.length() >= 13, attachments); // a group's id, as the chat opened below tells it apart
            } else {
                intent.putExtra(Constants.EXTRA_FROM, from);
                intent.putExtra(Constants.EXTRA_FROM2, Constants.CODE_16);
                intent.putParcelableArrayListExtra("attachmentList", attachments);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
