/*
 * Builds group-chat text messages that announce a red packet being received, and turns their tip
 * text into spans. Each message carries a "chatMessageTip" attribute: a ChatMessageTip serialized
 * by Gson and re-parsed into a JSONObject, whose text embeds the redPacketHtml markup. The span
 * builders find that markup, replace it with the plain two-character word and color it; only the
 * tip span opens the packet's detail page when tapped.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.PacketReceiveInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.GsonHelper;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketMessages {
    /**
     * The tip text must contain this exact markup: both span builders find it with indexOf and
     * replace it with its inner word.
     */
    private static String redPacketHtml = "<font color=\"#fb9d3b\">红包</font>";

    public static EMMessage createRedPacketMessage(PacketReceiveInfo info, String toUserId) {
        EMMessage messageText;
        EMTextMessageBody textBody;

        messageText = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        textBody = new EMTextMessageBody("红包");
        String msg;
        String useTypeMsg = "你领取了自己发的" + redPacketHtml;
        // A receiveOver of 1 appends the note that the packet has been fully claimed; any other
        // value leaves the message as it is.
        if (info.getReceiveOver() == 1) {
            msg = useTypeMsg + "，你的红包已被领完";
        } else {
            msg = useTypeMsg;
        }

        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(msg);
        chatMessageTip.setType(1);
        chatMessageTip.setId(info.getPacketId());
        try {
            // The Gson output is re-parsed because setAttribute takes an org.json JSONObject; if
            // parsing fails the trace is printed and the message is returned without the tip.
            messageText.setAttribute("chatMessageTip", new JSONObject(GsonHelper.getInstance().toJson(chatMessageTip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageText.addBody(textBody);
        messageText.setFrom(info.getReceiveId());
        messageText.setTo(toUserId);
        messageText.setChatType(EMMessage.ChatType.GroupChat);
        messageText.setMsgTime(System.currentTimeMillis());
        return messageText;
    }

    /**
     * 红包提示消息
     */
    public static EMMessage createRedPacketReply(EMMessage message, PacketReceiveInfo receiveInfo) {
        EMMessage messageText = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody textBody = new EMTextMessageBody("红包");
        String receiveName = receiveInfo.getReceiveName();
        String nickName = null;
        // Names over 10 characters keep their first 9 plus "...", so a 12-character name shows as
        // 9 characters and the dots, while a 10-character name is kept whole.
        if (receiveName.length() > 10) {
            nickName = receiveName.substring(0, 9) + "...";
        } else {
            nickName = receiveName;
        }
        String useTypeMsg = nickName + "领取了你的" + redPacketHtml;
        String msg;
        if (receiveInfo.getReceiveOver() == 1) {
            msg = useTypeMsg + "，你的红包已被领完";
        } else {
            msg = useTypeMsg;
        }

        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(msg);
        chatMessageTip.setType(1);
        chatMessageTip.setId(receiveInfo.getPacketId());
        try {
            messageText.setAttribute("chatMessageTip", new JSONObject(GsonHelper.getInstance().toJson(chatMessageTip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tip takes the id, sender, recipient, chat type and time of the given message.
        messageText.setMsgId(message.getMsgId());
        messageText.addBody(textBody);
        messageText.setFrom(message.getFrom());
        messageText.setTo(message.getTo());
        messageText.setChatType(message.getChatType());
        messageText.setMsgTime(message.getMsgTime());
        return messageText;
    }

    public static Spannable buildRedPacketTipSpan(final Context context, final ChatMessageTip tip) {
        String content = tip.getMsg();
        final int index = content.indexOf(redPacketHtml);
        if (index < 0) {
            return new SpannableString(content);
        }
        // Text before the first markup is unchanged, so index still points at the word, and the
        // span covers its 2 characters.
        content = content.replace(redPacketHtml, "红包");
        SpannableString spantext = new SpannableString(content);
        spantext.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openRedPacketPage(context, tip.getId());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFFFB9D3B);
            }

        }, index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spantext;
    }


    public static Spannable buildRedPacketSpan(String info) {
        int index = info.indexOf(redPacketHtml);
        if (index < 0) {
            return new SpannableString(info);
        }

        info = info.replace(redPacketHtml, "红包");
        SpannableString span = new SpannableString(info);
        // Same coloring as the tip span, but the click handler does nothing.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFFFB9D3B);
            }

        }, index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private static void openRedPacketPage(Context context, String redPacketId) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getRedPacketDetailUrl(redPacketId, 0));
        params.setUseClientTool(3);
        // Started from the given context with no extra intent flags.
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
