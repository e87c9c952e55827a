/*
 * Holds one reply with its author, floor, parent id, nested replies, the reply it answers, images
 * and attachments, and moves it through a Parcel. writeToParcel and the Parcel constructor share
 * one fixed order of 15 values, so a change to one must be matched in the other. The no-argument
 * constructor gives an empty reply with content set to "".
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;

import java.util.List;

public class PariseNoteReply implements Parcelable{
    /**
     * The empty-string default applies only to the no-argument constructor. A Parcel that carried
     * null content restores null, because readString returns null for a written null.
     */
    private String content = "";
    private long createTime;
    /**
     * createrId is exposed under two names: getCreaterId/setCreaterId and
     * getCreatorId/setCreatorId both read and write this same int, so either pair can be used.
     */
    private int createrId;
    private String name;
    private String floor;
    private int id;
    /**
     * id and parent_id are plain ints, and no link between a reply and its parent is checked here.
     */
    private int parent_id;
    private String photo;
    private List<TopicReply> second_data;//楼中楼
    private TopicReply replyTo;
    private int replyToUid;		//该回复所回复的目标人uid
    private String replyToName; //该回复所回复的目标人
    private List<TopicImage> imgData;//回复中包含的图片
    private List<Attachment> attachment;
    private String creatorPuid;

    public PariseNoteReply() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeLong(this.createTime);
        dest.writeInt(this.createrId);
        dest.writeString(this.name);
        dest.writeString(this.floor);
        dest.writeInt(this.id);
        dest.writeInt(this.parent_id);
        dest.writeString(this.photo);
        // writeTypedList writes the list length followed by each TopicReply, or -1 for a null
        // list. So second_data comes back as null, as empty, or with the same element count.
        dest.writeTypedList(this.second_data);
        // replyTo is a single nested TopicReply written with its class name, so the reader can
        // resolve it through TopicReply's class loader. It may be null.
        dest.writeParcelable(this.replyTo, flags);
        dest.writeInt(this.replyToUid);
        dest.writeString(this.replyToName);
        dest.writeTypedList(this.imgData);
        dest.writeTypedList(this.attachment);
        dest.writeString(this.creatorPuid);
    }

    protected PariseNoteReply(Parcel in) {
        this.content = in.readString();
        this.createTime = in.readLong();
        this.createrId = in.readInt();
        this.name = in.readString();
        this.floor = in.readString();
        this.id = in.readInt();
        this.parent_id = in.readInt();
        this.photo = in.readString();
        // Typed lists carry no class names, so every element is rebuilt through the CREATOR passed
        // here.
        this.second_data = in.createTypedArrayList(TopicReply.CREATOR);
        this.replyTo = in.readParcelable(TopicReply.class.getClassLoader());
        this.replyToUid = in.readInt();
        this.replyToName = in.readString();
        this.imgData = in.createTypedArrayList(TopicImage.CREATOR);
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.creatorPuid = in.readString();
    }

    /**
     * Android calls this CREATOR to rebuild a reply from a Parcel and to size arrays of them.
     */
    public static final Creator<PariseNoteReply> CREATOR = new Creator<PariseNoteReply>() {
        @Override
        public PariseNoteReply createFromParcel(Parcel source) {
            return new PariseNoteReply(source);
        }

        @Override
        public PariseNoteReply[] newArray(int size) {
            return new PariseNoteReply[size];
        }
    };

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCreatorId() {
        return createrId;
    }

    public void setCreatorId(int creatorId) {
        this.createrId = creatorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parentId) {
        parent_id = parentId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<TopicReply> getSecond_data() {
        return second_data;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen here and in the next
     * parcel write.
     */
    public void setSecond_data(List<TopicReply> secondData) {
        second_data = secondData;
    }

    public TopicReply getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(TopicReply replyTo) {
        this.replyTo = replyTo;
    }

    public int getReplyToUid() {
        return replyToUid;
    }

    public void setReplyToUid(int replyToUid) {
        this.replyToUid = replyToUid;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    public List<TopicImage> getImgData() {
        return imgData;
    }

    public void setImgData(List<TopicImage> imgData) {
        this.imgData = imgData;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

}
