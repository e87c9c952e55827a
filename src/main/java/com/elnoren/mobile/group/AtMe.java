/*
 * Holds one mention notification record and carries it between Android components as a Parcel. The
 * Parcel constructor and writeToParcel form a matched pair: the constructor reads the fields in
 * exactly the order writeToParcel writes them, and CREATOR sends unparceling through that
 * constructor. Nested objects travel as Parcelables or typed lists, so each of those types must
 * itself be parcelable. The getters and setters only read and replace fields, with no checks.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.widget.Circle4AtMe;

import java.util.List;

public class AtMe implements Parcelable {


    /**
     * Two constants with ordinals 0 for UNREAD and 1 for READ. The read flag itself is kept as an
     * int in isRead, not as this enum.
     */
    public enum READ_STATUS {
        UNREAD,
        READ
    }

    private int atType;
    private int msgId;
    private int isRead;
    private String content;
    private long create_time;
    private String createrFacility;
    private int creater_id;
    private String creater_name;
    private int id;
    private String photo;//头像地址
    private Reply4AtMe reply;//@话题中的回复部分
    private List<TopicImage> img_data;//图片数据
    private List<User4AtMe> users;
    private int replyCurNum;
    private int topic_id;     //动态id

    //圈子信息
    private Circle4AtMe circle;
    private Topic4AtMe topic;

    //note相关信息
    private String noteCid;
    private String noteId;
    private Note4AtMe note;
    private Notebook4AtMe notebook;

    private int noticeId;
    private Notice4AtMe notice;

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. Each read must stay at the same
     * position as its matching write. Adding, removing or reordering a field on only one side
     * shifts every later read, so a field such as noteCid would receive bytes meant for another
     * field.
     */
    protected AtMe(Parcel in) {
        atType = in.readInt();
        msgId = in.readInt();
        isRead = in.readInt();
        content = in.readString();
        create_time = in.readLong();
        createrFacility = in.readString();
        creater_id = in.readInt();
        creater_name = in.readString();
        id = in.readInt();
        photo = in.readString();
        // Each nested Parcelable is resolved with the class loader of its own declared type. A
        // reply written as null comes back as null.
        reply = in.readParcelable(Reply4AtMe.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList was given a null list, so img_data
        // and users keep a null list distinct from an empty one across the trip.
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        users = in.createTypedArrayList(User4AtMe.CREATOR);
        replyCurNum = in.readInt();
        topic_id = in.readInt();
        circle = in.readParcelable(Circle4AtMe.class.getClassLoader());
        topic = in.readParcelable(Topic4AtMe.class.getClassLoader());
        noteCid = in.readString();
        noteId = in.readString();
        note = in.readParcelable(Note4AtMe.class.getClassLoader());
        notebook = in.readParcelable(Notebook4AtMe.class.getClassLoader());
        noticeId = in.readInt();
        notice = in.readParcelable(Notice4AtMe.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract. The framework calls createFromParcel to unparcel one
     * item and newArray to size arrays of this type.
     */
    public static final Creator<AtMe> CREATOR = new Creator<AtMe>() {
        @Override
        public AtMe createFromParcel(Parcel in) {
            return new AtMe(in);
        }

        @Override
        public AtMe[] newArray(int size) {
            return new AtMe[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the exact order the Parcel constructor reads them back. The flags are
     * passed on unchanged to each nested Parcelable, so they see the same write context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(atType);
        dest.writeInt(msgId);
        dest.writeInt(isRead);
        dest.writeString(content);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(creater_id);
        dest.writeString(creater_name);
        dest.writeInt(id);
        dest.writeString(photo);
        dest.writeParcelable(reply, flags);
        // writeTypedList stores a count followed by each element, or a marker for a null list, and
        // createTypedArrayList decodes this on the read side.
        dest.writeTypedList(img_data);
        dest.writeTypedList(users);
        dest.writeInt(replyCurNum);
        dest.writeInt(topic_id);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(topic, flags);
        dest.writeString(noteCid);
        dest.writeString(noteId);
        dest.writeParcelable(note, flags);
        dest.writeParcelable(notebook, flags);
        dest.writeInt(noticeId);
        dest.writeParcelable(notice, flags);
    }

    public int getAtType() {
        return atType;
    }

    public void setAtType(int atType) {
        this.atType = atType;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Reply4AtMe getReply() {
        return reply;
    }

    public void setReply(Reply4AtMe reply) {
        this.reply = reply;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * object.
     */
    public List<User4AtMe> getUsers() {
        return users;
    }

    public void setUsers(List<User4AtMe> users) {
        this.users = users;
    }

    public int getReplyCurNum() {
        return replyCurNum;
    }

    public void setReplyCurNum(int replyCurNum) {
        this.replyCurNum = replyCurNum;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public Circle4AtMe getCircle() {
        return circle;
    }

    public void setCircle(Circle4AtMe circle) {
        this.circle = circle;
    }

    public Topic4AtMe getTopic() {
        return topic;
    }

    public void setTopic(Topic4AtMe topic) {
        this.topic = topic;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public Note4AtMe getNote() {
        return note;
    }

    public void setNote(Note4AtMe note) {
        this.note = note;
    }

    public Notebook4AtMe getNotebook() {
        return notebook;
    }

    public void setNotebook(Notebook4AtMe notebook) {
        this.notebook = notebook;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public Notice4AtMe getNotice() {
        return notice;
    }

    public void setNotice(Notice4AtMe notice) {
        this.notice = notice;
    }
}
