/*
 * Holds the details of a reply record (author, title, content, images, open URL and circle id) and
 * carries them through a Parcel. writeToParcel and the Parcel constructor follow the same 11-value
 * order, so the two must change together. Because only the protected Parcel constructor is
 * declared, Java supplies no default constructor. Code outside this package and its subclasses
 * therefore gets instances only through CREATOR.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;

import java.util.List;

public class PariseSpecialReply implements Parcelable{
    private long createTime;
    private String creatorPuid;
    /**
     * name and creatorName are separate fields and are both parcelled. Neither is filled from the
     * other here.
     */
    private String name;
    private String openUrl;
    /**
     * creatorId is a String here while id is an int. They are written with writeString and
     * writeInt and must be read back with the matching calls.
     */
    private String creatorId;
    private String creatorName;
    private int id;
    private List<TopicImage> imgData;
    private String title;
    private String content;
    private String circleId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        dest.writeString(this.creatorPuid);
        dest.writeString(this.name);
        dest.writeString(this.openUrl);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorName);
        dest.writeInt(this.id);
        // The image list sits between id and title in the stream. writeTypedList writes -1 for
        // null, so a null imgData is restored as null rather than as an empty list.
        dest.writeTypedList(this.imgData);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.circleId);
    }

    protected PariseSpecialReply(Parcel in) {
        this.createTime = in.readLong();
        this.creatorPuid = in.readString();
        this.name = in.readString();
        this.openUrl = in.readString();
        this.creatorId = in.readString();
        this.creatorName = in.readString();
        this.id = in.readInt();
        this.imgData = in.createTypedArrayList(TopicImage.CREATOR);
        this.title = in.readString();
        this.content = in.readString();
        this.circleId = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild replies from a Parcel, one at a time or into arrays of
     * the requested size.
     */
    public static final Creator<PariseSpecialReply> CREATOR = new Creator<PariseSpecialReply>() {
        @Override
        public PariseSpecialReply createFromParcel(Parcel source) {
            return new PariseSpecialReply(source);
        }

        @Override
        public PariseSpecialReply[] newArray(int size) {
            return new PariseSpecialReply[size];
        }
    };

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the held list itself rather than a copy.
     */
    public List<TopicImage> getImgData() {
        return imgData;
    }

    public void setImgData(List<TopicImage> imgData) {
        this.imgData = imgData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
