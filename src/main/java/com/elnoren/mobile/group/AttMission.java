/*
 * Holds one mission record and moves it across Android component boundaries as a Parcel. The
 * no-argument constructor gives an empty instance for the setters to fill. CREATOR passes incoming
 * Parcels to the protected constructor, which reads fields in the same order writeToParcel writes
 * them. The getters and setters have no checks.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class AttMission implements Parcelable{

    private String alogo;
    private long createTime;
    private int atype;
    private int creatorId;
    private String shareUrl;
    private String title;
    private String aid;
    private int noticeId;
    private String content;

    public AttMission() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAlogo() {
        return alogo;
    }

    public void setAlogo(String alogo) {
        this.alogo = alogo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The framework calls createFromParcel for each item and newArray when it needs an array of
     * this type.
     */
    public static final Creator<AttMission> CREATOR = new Creator<AttMission>() {
        @Override
        public AttMission createFromParcel(Parcel in) {
            return new AttMission(in);
        }

        @Override
        public AttMission[] newArray(int size) {
            return new AttMission[size];
        }
    };

    /**
     * Reads a string, a long, two ints, three strings, an int and a string in that sequence,
     * mirroring writeToParcel. A new field must be inserted at the same spot on both sides.
     */
    protected AttMission(Parcel in) {
        alogo = in.readString();
        createTime = in.readLong();
        atype = in.readInt();
        creatorId = in.readInt();
        shareUrl = in.readString();
        title = in.readString();
        aid = in.readString();
        noticeId = in.readInt();
        content = in.readString();
    }

    /**
     * Returns 0 since no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alogo);
        dest.writeLong(createTime);
        dest.writeInt(atype);
        dest.writeInt(creatorId);
        dest.writeString(shareUrl);
        dest.writeString(title);
        dest.writeString(aid);
        dest.writeInt(noticeId);
        dest.writeString(content);
    }
}
