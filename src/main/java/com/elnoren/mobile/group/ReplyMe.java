/*
 * Holds one reply-to-me entry as a Parcelable bean: reply text and ids, creator details, a read
 * flag, a timestamp, nested objects for the reply, circle, topic, note, notebook, notice and
 * special item, and image, user and attachment lists. Values enter through the setters after the
 * no-arg constructor and leave through the getters, with no checks or derived values. To move
 * between Android components, writeToParcel flattens all 32 fields in declaration order. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ReplyMe implements Parcelable {

    /**
     * 阅读状态
     */
    public enum READ_STATUS {
        /**
         * 未读
         */
        UNREAD,

        /**
         * 已读
         */
        READ
    }

    private int replyType;
    private int msgId;
    /**
     * Read state is kept as a plain int rather than as READ_STATUS; an object built with the
     * no-arg constructor starts at 0.
     */
    private int isRead;
    private String replyCon;
    private String content;
    private Reply4ReplyMe reply;
    /**
     * Parcelled with writeLong/readLong, so a change of type here must be matched in both parcel
     * methods.
     */
    private long create_time;
    private String createrFacility;
    private int creater_id;
    private String creater_name;
    private int id;
    /**
     * Written with writeTypedList and rebuilt through TopicImage.CREATOR, so every element must be
     * a TopicImage; a null list is written as null and read back as null.
     */
    private List<TopicImage> img_data;
    private String logo;
    private int replyCurNum;
    private int replyId;
    private String replyName;
    private int replyUid;
    private Circle4ReplyMe circle;
    private Topic4ReplyMe topic;
    private String noteCid;
    private String noteId;
    private Note4ReplyMe note;
    private Notebook4ReplyMe notebook;
    private int noticeId;
    private Notice4ReplyMe notice;
    private String photo;
    /**
     * Parcelled the same way as img_data, but through User4AtMe.CREATOR.
     */
    private List<User4AtMe> users;
    private int type;
    private int bizType;
    private String webUrl;
    /**
     * Unlike the typed lists, this list is parcelled with writeList/readArrayList, which tag each
     * element with its type and resolve it through Attachment's class loader.
     */
    private List<Attachment> replyAttachment;
    private SubjectReplyMe special;

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object and in
     * any later parcel.
     */
    public List<Attachment> getReplyAttachment() {
        return replyAttachment;
    }

    public void setReplyAttachment(List<Attachment> replyAttachment) {
        this.replyAttachment = replyAttachment;
    }

    public int getReplyType() {
        return replyType;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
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

    public String getReplyCon() {
        return replyCon;
    }

    public void setReplyCon(String replyCon) {
        this.replyCon = replyCon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Reply4ReplyMe getReply() {
        return reply;
    }

    public void setReply(Reply4ReplyMe reply) {
        this.reply = reply;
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

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getReplyCurNum() {
        return replyCurNum;
    }

    public void setReplyCurNum(int replyCurNum) {
        this.replyCurNum = replyCurNum;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public Circle4ReplyMe getCircle() {
        return circle;
    }

    public void setCircle(Circle4ReplyMe circle) {
        this.circle = circle;
    }

    public Topic4ReplyMe getTopic() {
        return topic;
    }

    public void setTopic(Topic4ReplyMe topic) {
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

    public Note4ReplyMe getNote() {
        return note;
    }

    public void setNote(Note4ReplyMe note) {
        this.note = note;
    }

    public Notebook4ReplyMe getNotebook() {
        return notebook;
    }

    public void setNotebook(Notebook4ReplyMe notebook) {
        this.notebook = notebook;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public Notice4ReplyMe getNotice() {
        return notice;
    }

    public void setNotice(Notice4ReplyMe notice) {
        this.notice = notice;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<User4AtMe> getUsers() {
        return users;
    }

    public void setUsers(List<User4AtMe> users) {

        this.users = users;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public SubjectReplyMe getSpecial() {
        return special;
    }

    public void setSpecial(SubjectReplyMe special) {
        this.special = special;
    }

    /**
     * Leaves every reference null and every number 0 until the setters fill them.
     */
    public ReplyMe() {

    }

    /**
     * Reads fields strictly in the order writeToParcel writes them; one read out of place, or of
     * the wrong kind, shifts every later value. Example: swapping the readInt calls for msgId and
     * isRead would exchange those two values without any error.
     */
    protected ReplyMe(Parcel in) {
        replyType = in.readInt();
        msgId = in.readInt();
        isRead = in.readInt();
        replyCon = in.readString();
        content = in.readString();
        // Nested Parcelables are read with their own class loader so the Parcel can instantiate
        // them; a null written by writeParcelable reads back as null.
        reply = in.readParcelable(Reply4ReplyMe.class.getClassLoader());
        create_time = in.readLong();
        createrFacility = in.readString();
        creater_id = in.readInt();
        creater_name = in.readString();
        id = in.readInt();
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        logo = in.readString();
        replyCurNum = in.readInt();
        replyId = in.readInt();
        replyName = in.readString();
        replyUid = in.readInt();
        circle = in.readParcelable(Circle4ReplyMe.class.getClassLoader());
        topic = in.readParcelable(Topic4ReplyMe.class.getClassLoader());
        noteCid = in.readString();
        noteId = in.readString();
        note = in.readParcelable(Note4ReplyMe.class.getClassLoader());
        notebook = in.readParcelable(Notebook4ReplyMe.class.getClassLoader());
        noticeId = in.readInt();
        notice = in.readParcelable(Notice4ReplyMe.class.getClassLoader());
        photo = in.readString();
        users = in.createTypedArrayList(User4AtMe.CREATOR);
        type = in.readInt();
        bizType = in.readInt();
        webUrl = in.readString();
        // Must stay readArrayList to mirror the writeList call in writeToParcel.
        replyAttachment = in.readArrayList(Attachment.class.getClassLoader());
        special = in.readParcelable(SubjectReplyMe.class.getClassLoader());

    }

    /**
     * Writes all 32 fields. Any field added to the class must be written here and read at the same
     * position in the Parcel constructor, or it is lost in transfer.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(replyType);
        dest.writeInt(msgId);
        dest.writeInt(isRead);
        dest.writeString(replyCon);
        dest.writeString(content);
        // flags are passed through to each nested writeParcelable.
        dest.writeParcelable(reply, flags);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(creater_id);
        dest.writeString(creater_name);
        dest.writeInt(id);
        dest.writeTypedList(img_data);
        dest.writeString(logo);
        dest.writeInt(replyCurNum);
        dest.writeInt(replyId);
        dest.writeString(replyName);
        dest.writeInt(replyUid);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(topic, flags);
        dest.writeString(noteCid);
        dest.writeString(noteId);
        dest.writeParcelable(note, flags);
        dest.writeParcelable(notebook, flags);
        dest.writeInt(noticeId);
        dest.writeParcelable(notice, flags);
        dest.writeString(photo);
        dest.writeTypedList(users);
        dest.writeInt(type);
        dest.writeInt(bizType);
        dest.writeString(webUrl);
        dest.writeList(replyAttachment);
        dest.writeParcelable(special, flags);
    }

    /**
     * 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field to rebuild ReplyMe objects; createFromParcel
     * delegates to the protected Parcel constructor and newArray sizes arrays of the type.
     */
    public static final Creator<ReplyMe> CREATOR = new Creator<ReplyMe>() {
        @Override
        public ReplyMe createFromParcel(Parcel in) {
            return new ReplyMe(in);
        }

        @Override
        public ReplyMe[] newArray(int size) {
            return new ReplyMe[size];
        }
    };
}
