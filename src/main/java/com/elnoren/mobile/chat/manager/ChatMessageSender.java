/*
 * Builds outgoing chat messages and hands them to the Hyphenate chat manager. The path runs
 * sendAttachments, then sendAttachment, then sendTextWithAttachment or sendText, then
 * sendMessage2, then sendMessageWithCallback, which sets the recipient and status and wraps the
 * caller's callback before sending. Attachments of type 15 whose course has msgStatus 1 are never
 * sent: a local tip or attachment message is built and passed to ChatGroupHelper.saveMessage
 * instead.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.util.LocalImagePathResolver;
import com.gartetor.common.GsonHelper;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSender extends ContextHolder {

    public ChatMessageSender(Context context) {
        super(context);
    }

    /**
     * Passes a null callback, so on success only ChattingActivity.onMessageSent is notified.
     */
    public boolean sendMessage2(String groupId, boolean isGroupType, EMMessage message) {
        return sendMessageWithCallback(groupId, isGroupType, message, null);
    }

    /**
     * Always returns true once the SDK send call has been made; the real outcome arrives later
     * through the status callback. The chat type is changed only when isGroupType is true,
     * otherwise the message keeps the type it was created with.
     */
    public boolean sendMessageWithCallback(String groupId, boolean isGroupType, final EMMessage message, final EMCallBack callback) {

        if (isGroupType) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }

        message.setTo(groupId);
        message.setStatus(EMMessage.Status.INPROGRESS);

        // 发送前处理图片消息的本地路径
        if (message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            String localUrl = body.getLocalUrl();
            // The resolved path is written back into the body, so the message carries it when
            // handed to the SDK.
            String afterHandle = LocalImagePathResolver.resolve(localUrl);
            body.setLocalUrl(afterHandle);
        }

        // On success ChattingActivity is notified before the caller's callback runs; error and
        // progress are only forwarded. A null callback is allowed at every step.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                ChattingActivity.onMessageSent(context, message);

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onProgress(int i, String s) {
                if (callback != null) {
                    callback.onProgress(i, s);
                }
            }
        });

        EMClient.getInstance().chatManager().sendMessage(message);

        // The analytics event is recorded at send time, whatever the later result.
        MobclickAgent.onEvent(context, "sendMessage");
        return true;
    }

    /**
     * 发送文本消息
     */
    public void sendText(String id, boolean isGroupType, String text_content) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text_content));
        sendMessage2(id, isGroupType, message);
    }

    public boolean sendTextWithAttachment(String id, boolean isGroupType, String attachmentJson, String typeLabel) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The visible text is the label in brackets, for example typeLabel "File" gives "[File]".
        message.addBody(new EMTextMessageBody("[" + typeLabel + "]"));

        try {
            message.setAttribute("attachment", new JSONObject(attachmentJson));
        } catch (JSONException e) {
            // If the JSON does not parse, the stack trace is printed and the message is still sent
            // without the attachment attribute.
            e.printStackTrace();
        }

        return sendMessage2(id, isGroupType, message);
    }


    public boolean sendAttachment(String id, boolean isGroupType, final Attachment attachment) {
        if (attachment == null) {
            return false;
        }

        // For type 15, a null course returns false. A msgStatus other than 1 falls through to the
        // normal send below.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            if (attChatCourse == null) {
                return false;
            }

            if (attChatCourse.getMsgStatus() == 1) {
                int type = attChatCourse.getType();
                if (type == 2) {
                    // The tip is the title alone when the subtitle is empty, otherwise the title,
                    // a newline and the subtitle; title "A" with subtitle "B" gives "A\nB".
                    EMMessage quitMsg = buildTipMessage(id,
                            TextUtils.isEmpty(attChatCourse.getSubTitle())
                                    ? attChatCourse.getTitle() :
                                    attChatCourse.getTitle() + "\n" + attChatCourse.getSubTitle()
                    );
                    ChatGroupHelper.saveMessage(quitMsg);
                } else {
                    EMMessage quitMsg = buildAttachmentMessage(id, attachment);
                    ChatGroupHelper.saveMessage(quitMsg);
                }
                return true;
            }
        }

        // Every other attachment is serialized whole with Gson and sent as a bracketed-label text
        // message.
        String attachmentJson = GsonHelper.getInstance().toJson(attachment);

        return sendTextWithAttachment(id, isGroupType, attachmentJson, attachment.getTypeLabel());
    }

    /**
     * Creates a received-type text message with a single-space body and the tip JSON under
     * "chatMessageTip". It is marked as from the current user, always GroupChat whatever the
     * caller's isGroupType, and timestamped now.
     */
    private EMMessage buildTipMessage(String id, String content) {
        ChatMessageTip chatTip = new ChatMessageTip();
        chatTip.setMsg(content);

        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody textMessageBody = new EMTextMessageBody(" ");
        try {
            message.setAttribute("chatMessageTip", new JSONObject(GsonHelper.getInstance().toJson(chatTip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(textMessageBody);
        message.setFrom(ApiUrls.getUserId(context));
        message.setTo(id);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }

    /**
     * Each attachment is attempted even after an earlier one fails; the result is false if any
     * returned false, and null or empty input gives false.
     */
    public boolean sendAttachments(String id, boolean isGroupType, List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return false;
        }

        boolean result = true;
        for (Attachment attachment : attachments) {
            if (!sendAttachment(id, isGroupType, attachment)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Same shape as buildTipMessage, but created as a send message with a fixed body and the full
     * attachment JSON under "attachment". It is also always GroupChat.
     */
    private EMMessage buildAttachmentMessage(String id, Attachment attachment) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody textMessageBody = new EMTextMessageBody("欢迎使用");

        try {
            message.setAttribute("attachment", new JSONObject(GsonHelper.getInstance().toJson(attachment)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(textMessageBody);
        message.setFrom(ApiUrls.getUserId(context));
        message.setTo(id);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }
}
