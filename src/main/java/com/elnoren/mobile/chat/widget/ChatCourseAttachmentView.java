package com.elnoren.mobile.chat.widget;

import android.content.Context;

import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.common.AttachmentOpener;

/**
 * Card for a live course (a type 15 course of type 4, or a type 30 mission of atype 17 that
 * carries the course): the chat course card with a line for the live's state, 1 live now and 4
 * ended, as the course's tracked live status says. A live that comes as a mission opens through
 * AttachmentOpener, which joins the live or plays its replay.
 */
public class ChatCourseAttachmentView extends ChatAttachmentView {

    public ChatCourseAttachmentView(Context context) {
        super(context);
    }

    @Override
    public void bindData() {
        super.bindData();
        AttChatCourse course = attachment == null ? null : attachment.getAtt_chat_course();
        LiveStatus status = course == null ? null : course.getLiveStatus();
        if (status == null) {
            hideLiveStatus();
        } else if (status.getLivestatus() == 1) {
            liveStatusView.setText("直播中");
            liveStatusView.setVisibility(VISIBLE);
        } else if (status.getLivestatus() == 4) {
            liveStatusView.setText("直播已结束");
            liveStatusView.setVisibility(VISIBLE);
        } else {
            hideLiveStatus();
        }
    }

    @Override
    protected void openCourse(AttChatCourse course) {
        open(getContext(), attachment);
    }

    /**
     * Opens a course card's attachment as the card does: a mission through AttachmentOpener, else
     * the course's page (the class activity lists open their rows with it too).
     */
    public static void open(Context context, Attachment attachment) {
        if (attachment.getAtt_mission() != null) {
            AttachmentOpener.getInstance().openAttachment(context, attachment);
        } else if (attachment.getAtt_chat_course() != null) {
            openCourse(context, attachment.getAtt_chat_course());
        }
    }

    public void hideLiveStatus() {
        liveStatusView.setVisibility(GONE);
    }
}
