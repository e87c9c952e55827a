/*
 * Builds a new attachment view for an attachment by matching its integer type code in one if/else
 * chain; each call returns a freshly constructed view that has only the context. Two codes look
 * one level deeper: type 30 chooses by its mission's inner type and type 15 by its chat course's
 * inner type. Type 19 depends on a global config flag. Any code not listed falls through to a
 * plain divider view, so the method never returns null.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.widget.ChatAttachmentView;
import com.elnoren.mobile.chat.widget.ChatCourseAttachmentView;
import com.elnoren.mobile.chat.widget.ChatExtensionAttachmentView;
import com.elnoren.mobile.chat.widget.ChatMessageAttachmentView;
import com.elnoren.mobile.chat.widget.ChatVoteAttachmentView;
import com.elnoren.mobile.chat.widget.GroupChatAttachmentView;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.widget.NoteResourceAttachmentView;
import com.elnoren.mobile.note.widget.VoiceAttachmentView;
import com.gartetor.AppConfig;

/**
 * 附件视图工厂类
 */
public class AttachmentViewFactory {

    /**
     * 根据附件类型创建附件视图
     */
    public static AttachmentView create(Context context, Attachment attachment) {
        // Every branch below assigns v, so the initial null is never returned.
        AttachmentView v = null;
        // The attachment must not be null, because its type is read here without a check.
        int type = attachment.getAttachmentType();
        // Four codes share the document view. Each branch tests distinct codes, so the order of
        // the branches does not change the result.
        if (type == 5
				|| type == 4
				|| type == 6
				|| type == 3) { // 文档附件
            v = new DocumentAttachmentView(context);
        } else if (type == 18) { // 视频附件
            v = new VideoAttachmentView(context);
        } else if (type == 7) { // 音频附件
            v = new AudioAttachmentView(context);
        } else if (type == 22) { // 试题
			v = new QuestionAttachmentView(context);
		} else if (type == 17) {
            v = new FileAttachmentView(context);
        } else if (type == 21) {
            v = new VoteAttachmentView(context);
        } else if (type == 24) {
            v = new LiveAttachmentView(context);
        } else if (type == 20) { // 班级
            v = new ClassAttachmentView(context);
        } else if (type == 1) { // 图片
		    v = new ImageAttachmentView(context);
        } else if (type == 2) { // 笔记
            v = new NoteAttachmentView(context);
        } else if (type == 10 || type == 11) {
            v = new FolderAttachmentView(context);
        } else if (type == 30) {
	        // A missing mission is allowed: with a null mission both inner checks fail and the
	        // generic mission view is used.
	        AttMission attMission = attachment.getAtt_mission();
			// These inner codes come from the mission's own type, not the attachment's. For
			// example, mission atype 17 yields a chat course view, while a top-level type 17
			// yields a file view.
			if (attMission != null && attMission.getAtype() == 17) {
				v = new ChatCourseAttachmentView(context);
			} else if (attMission != null && attMission.getAtype() == 37)
				v = new GroupChatAttachmentView(context);
            else
            v = new MissionAttachmentView(context);
        } else if (type == 23) {
            // Type 23 shares GroupChatAttachmentView with a type 30 mission whose atype is 37.
            v = new GroupChatAttachmentView(context);

        } else if (type == 33) {
			v = new ChatVoteAttachmentView(context);
		} else if (type == 15) {
			// May be null; the null case is covered by the existing comment below.
			AttChatCourse attChatCourse = attachment.getAtt_chat_course();
			// A chat course with inner type 4 (a live course) gets the live course view. A null course, or any
			// other inner type, gets the course view.
			if (attChatCourse != null && attChatCourse.getType() == 4) {
				v = new ChatCourseAttachmentView(context);
            }else {
				v = new ChatAttachmentView(context);
		    }
        } else if (type == 19) {
            // The flag is read on every call, so changing it only affects views created
            // afterwards.
            if (AppConfig.chatExtensionEnabled) {
				v = new ChatExtensionAttachmentView(context);
            } else {
                // With the flag off, the same divider class used for unknown codes is returned,
                // but with a message set. The fallback at the end sets no message.
                v = new AttachmentDividerView(context);
                ((AttachmentDividerView) v).setMessage("当前版本不支持该类型");
            }
        } else if (type == 8) {
		    v = new NoticeAttachmentView(context);
        } else if (type == 31) {
			v = new ChatMessageAttachmentView(context);
        } else if (type == 26) {
			v = new VoiceAttachmentView(context);
        } else if (type == 29 || type == 28) {
			// Two codes share the note resource view.
			v = new NoteResourceAttachmentView(context);
        } else if (type == 27){
            v = new TopicAttachmentView(context);
        } else if (type == 25) {
            v = new WebAttachmentView(context);
		} else if (type == 34) {
			v = new ShareAttachmentView(context);
        } else if (type == 37) {
			v = new CardAttachmentView(context);
        } else if (type == 36) {
            v = new MeetingAttachmentView(context);
        } else if (type == 38) {
		    v = new ReviewAttachmentView(context);
        } else {
			// Unknown codes, including any the client does not list, get an empty divider rather
			// than null.
			v = new AttachmentDividerView(context);
		}
        // The caller still has to hand the attachment to the returned view, since the factory
        // passes only the context.
        return v;
    }

}
