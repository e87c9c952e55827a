package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.live.LiveParams;
import com.gartetor.common.GsonHelper;

import java.util.HashMap;

/**
 * Starts the forward flow (ForwardActivity) for a SourceData: what is forwarded and its source
 * type. start, forward and launch all open the same screen, from any context. createLiveAttachment
 * builds the attachment that forwards a live.
 */
public class ForwardLauncher {

    public static void start(Context context, SourceData sourceData) {
        Intent intent = new Intent(context, ForwardActivity.class);
        intent.putExtra(ForwardActivity.EXTRA_SOURCE_DATA, sourceData);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void forward(Context context, SourceData sourceData) {
        start(context, sourceData);
    }

    public static void launch(Activity activity, SourceData sourceData) {
        start(activity, sourceData);
    }

    /**
     * A live as an attachment: a mission card (type 30) of the live kind, titled with the live's
     * title and carrying the message, with the live's params as the description that
     * AttachmentOpener opens the live or its replay from.
     */
    public static Attachment createLiveAttachment(LiveParams liveParams, String message) {
        String json = GsonHelper.getGson().toJson(liveParams);
        HashMap description = GsonHelper.getGson().fromJson(json, HashMap.class);
        AttChatCourse chatCourse = new AttChatCourse();
        chatCourse.setDescription(description);
        chatCourse.setTitle(liveParams.getLiveTitle());
        chatCourse.setSubTitle(liveParams.getLiveTitle());
        chatCourse.setLogo(liveParams.getIconUrl());
        AttMission mission = new AttMission();
        // 17: AttachmentOpener.TYPE_LIVE
        mission.setAtype(17);
        mission.setTitle(liveParams.getLiveTitle());
        mission.setContent(message);
        mission.setAlogo(liveParams.getIconUrl());
        mission.setCreateTime(System.currentTimeMillis());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(30);
        attachment.setAtt_mission(mission);
        attachment.setAtt_chat_course(chatCourse);
        return attachment;
    }
}
