package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.AttRemind;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.opencourse.Att_CourseInfo;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.reminder.bean.AttTopic;
import com.gartetor.common.GsonHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;

/**
 * An attachment of a topic, note, notice, reply or chat message. attachmentType says which one
 * payload is set: 1 topic, 2 note, 3 mission, 8 notice, 10 notebook, 15 course chat, 19 red
 * packet, 25 web page, 26 voice, 27 reminder, 28/29 video, 30 mission; 11 resource folder, 21
 * course (lesson), 36 meeting. The JSON keys are the field names (see AttachmentDeserializer).
 * The meeting payload is kept as the JSON object it came in; the meeting card only checks that
 * it is there.
 */
public class Attachment implements Parcelable {

    private String id;
    private int attachmentType;
    private AttTopic att_topic;
    private AttNote att_note;
    private AttMission att_mission;
    private NoticeInfo att_notice;
    private NoteBook att_notebook;
    private AttChatCourse att_chat_course;
    private AttRedPacket att_red_packet;
    private AttWebPage att_web;
    private AttVoice att_voice;
    private AttRemind att_remind;
    private AttVideo att_video;
    private AttChatGroup att_chat_group;
    private AttResource att_resource;
    private Att_CourseInfo att_lesson;
    private JsonObject att_meeting;

    public Attachment() {
    }

    protected Attachment(Parcel in) {
        id = in.readString();
        attachmentType = in.readInt();
        att_topic = in.readParcelable(AttTopic.class.getClassLoader());
        att_note = in.readParcelable(AttNote.class.getClassLoader());
        att_mission = in.readParcelable(AttMission.class.getClassLoader());
        att_notice = in.readParcelable(NoticeInfo.class.getClassLoader());
        att_notebook = in.readParcelable(NoteBook.class.getClassLoader());
        att_chat_course = in.readParcelable(AttChatCourse.class.getClassLoader());
        att_red_packet = in.readParcelable(AttRedPacket.class.getClassLoader());
        att_web = in.readParcelable(AttWebPage.class.getClassLoader());
        att_voice = in.readParcelable(AttVoice.class.getClassLoader());
        att_remind = in.readParcelable(AttRemind.class.getClassLoader());
        att_video = in.readParcelable(AttVideo.class.getClassLoader());
        att_chat_group = in.readParcelable(AttChatGroup.class.getClassLoader());
        att_resource = in.readParcelable(AttResource.class.getClassLoader());
        att_lesson = in.readParcelable(Att_CourseInfo.class.getClassLoader());
        String meeting = in.readString();
        att_meeting = meeting == null ? null : new JsonParser().parse(meeting).getAsJsonObject();
    }

    /**
     * Parses a JSON array of attachments; null when the text is not such an array.
     */
    public static ArrayList<Attachment> getAttachmentsFromJson(String json) {
        try {
            return GsonHelper.getInstance().fromJson(json, new TypeToken<ArrayList<Attachment>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The name of the attachment, shown in brackets as the text of a chat message that carries it
     * (and so as the chat's last message in the chat list): 红包 for a red packet, else 附件, as the
     * app's other lists name an attachment (Note.getTitle, RedPaperAttachSender).
     */
    public String getTypeLabel() {
        return attachmentType == 19 ? "红包" : "附件";
    }

    /**
     * The attachment's own id, when it has one; the note editor matches attachments of one type by
     * it.
     */
    public String getId() {
        return id;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public void setAtt_topic(AttTopic att_topic) {
        this.att_topic = att_topic;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttMission getAtt_mission() {
        return att_mission;
    }

    public void setAtt_mission(AttMission att_mission) {
        this.att_mission = att_mission;
    }

    public NoticeInfo getAtt_notice() {
        return att_notice;
    }

    public void setAtt_notice(NoticeInfo att_notice) {
        this.att_notice = att_notice;
    }

    public NoteBook getAtt_notebook() {
        return att_notebook;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public AttRedPacket getAtt_red_packet() {
        return att_red_packet;
    }

    public AttWebPage getAtt_web() {
        return att_web;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    public AttRemind getAtt_remind() {
        return att_remind;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    public AttChatGroup getAtt_chat_group() {
        return att_chat_group;
    }

    public AttResource getAtt_resource() {
        return att_resource;
    }

    public Att_CourseInfo getAtt_lesson() {
        return att_lesson;
    }

    public JsonObject getAtt_meeting() {
        return att_meeting;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; writeParcelable allows nulls.
        dest.writeString(id);
        dest.writeInt(attachmentType);
        dest.writeParcelable(att_topic, flags);
        dest.writeParcelable(att_note, flags);
        dest.writeParcelable(att_mission, flags);
        dest.writeParcelable(att_notice, flags);
        dest.writeParcelable(att_notebook, flags);
        dest.writeParcelable(att_chat_course, flags);
        dest.writeParcelable(att_red_packet, flags);
        dest.writeParcelable(att_web, flags);
        dest.writeParcelable(att_voice, flags);
        dest.writeParcelable(att_remind, flags);
        dest.writeParcelable(att_video, flags);
        dest.writeParcelable(att_chat_group, flags);
        dest.writeParcelable(att_resource, flags);
        dest.writeParcelable(att_lesson, flags);
        dest.writeString(att_meeting == null ? null : att_meeting.toString());
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
