/*
 * Describes one recommended item in a feed: the recommender, a title, a type code, text, and up to
 * five nested payloads (subject, topic, note, group and followed person). writeToParcel stores the
 * flat fields, then each nested Parcelable, then puid and relationId. The Parcel constructor reads
 * them back in that same order, using each nested class's own loader. Any payload may be null, and
 * the shown code does not tie the type value to which payload is set.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicRecommend implements Parcelable {

    private String uname;//"User name"//用户名
    private String title;//"Title"//详情信息
    private int type;// "Type"
    private String content;// "Content"

    /**
     * Written after the five nested objects, even though it is declared before them. The
     * constructor must read it from that same position.
     */
    private int puid;//推荐人puid
    /**
     * Kept as a String, unlike the int puid, and it is the last value in the parcel.
     */
    private String relationId;//推荐id
    private DynamicSubject dynamicSubject;// "Subject"
    private DynamicTopic dynamicTopic;// "Topic"
    private DynamicNote dynamicNote;// "Note"
    private DynamicGroup dynamicGroup;// "Group"
    private DynamicPersonInfo dynamicPersonInfo; // 推荐 关注的人

    /**
     * Lets a Parcel or an Intent extra rebuild a DynamicRecommend. newArray returns an array of
     * nulls.
     */
    public static final Creator<DynamicRecommend> CREATOR = new Creator<DynamicRecommend>() {
        @Override
        public DynamicRecommend createFromParcel(Parcel in) {
            return new DynamicRecommend(in);
        }

        @Override
        public DynamicRecommend[] newArray(int size) {
            return new DynamicRecommend[size];
        }
    };

    public DynamicRecommend() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uname);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(content);
        // writeParcelable records the class name before the data, so a null payload or a subclass
        // reads back correctly. The flags passed in are handed down to each nested write.
        dest.writeParcelable(dynamicSubject, flags);
        dest.writeParcelable(dynamicTopic, flags);
        dest.writeParcelable(dynamicNote, flags);
        dest.writeParcelable(dynamicGroup, flags);
        dest.writeParcelable(dynamicPersonInfo, flags);
        dest.writeInt(puid);
        dest.writeString(relationId);
    }

    /**
     * Must mirror writeToParcel field for field. Reading a nested object out of order or with the
     * wrong class loader corrupts every value that comes after it.
     */
    protected DynamicRecommend(Parcel in) {
        this.uname = in.readString();
        this.title = in.readString();
        this.type = in.readInt();
        this.content = in.readString();
        // Each nested read returns null wherever a null was written.
        this.dynamicSubject = in.readParcelable(DynamicSubject.class.getClassLoader());
        this.dynamicTopic = in.readParcelable(DynamicTopic.class.getClassLoader());
        this.dynamicNote = in.readParcelable(DynamicNote.class.getClassLoader());
        this.dynamicGroup = in.readParcelable(DynamicGroup.class.getClassLoader());
        this.dynamicPersonInfo = in.readParcelable(DynamicPersonInfo.class.getClassLoader());
        this.puid = in.readInt();
        this.relationId = in.readString();
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public DynamicSubject getDynamicSubject() {
        return dynamicSubject;
    }

    public void setDynamicSubject(DynamicSubject dynamicSubject) {
        this.dynamicSubject = dynamicSubject;
    }

    public DynamicTopic getDynamicTopic() {
        return dynamicTopic;
    }

    public void setDynamicTopic(DynamicTopic dynamicTopic) {
        this.dynamicTopic = dynamicTopic;
    }

    public DynamicNote getDynamicNote() {
        return dynamicNote;
    }

    public void setDynamicNote(DynamicNote dynamicNote) {
        this.dynamicNote = dynamicNote;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public DynamicGroup getDynamicGroup() {
        return dynamicGroup;
    }

    public void setDynamicGroup(DynamicGroup dynamicGroup) {
        this.dynamicGroup = dynamicGroup;
    }

    public DynamicPersonInfo getDynamicPersonInfo() {
        return dynamicPersonInfo;
    }

    public void setDynamicPersonInfo(DynamicPersonInfo dynamicPersonInfo) {
        this.dynamicPersonInfo = dynamicPersonInfo;
    }
}
