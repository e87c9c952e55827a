/*
 * Describes one student mission entry and is parceled so it can pass between Android components.
 * writeToParcel and the Parcel constructor follow declaration order across fifteen fields, mixing
 * ints, a long, strings and one raw HashMap. The map is the only value that goes through Java
 * serialization instead of Parcel's typed writes, and it is cast back to HashMap when read. Both
 * methods must change together at the same position, or every later field is misread.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class StudentMission implements Parcelable {
    private int attendNum;
    private long startTime;
    private String nameFour;
    private String id;
    private String picUrl;
    private int status;
    private int activeType;
    /**
     * description is a raw HashMap; its keys and values must themselves be serializable for
     * writeSerializable to succeed.
     */
    private HashMap description;
    private String extraInfo;
    private int releaseNum;
    private String nameOne;
    private String nameTwo;
    private String url;
    private int groupId;
    private int isLook;

    public int getAttendNum() {
        return attendNum;
    }

    public void setAttendNum(int attendNum) {
        this.attendNum = attendNum;
    }

    /**
     * Returns a boxed Long built from the primitive field, so it is never null and is 0 before any
     * set or parcel read.
     */
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getNameFour() {
        return nameFour;
    }

    public void setNameFour(String nameFour) {
        this.nameFour = nameFour;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public HashMap getDescription() {
        return description;
    }

    public void setDescription(HashMap description) {
        this.description = description;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public int getReleaseNum() {
        return releaseNum;
    }

    public void setReleaseNum(int releaseNum) {
        this.releaseNum = releaseNum;
    }


    public String getNameOne() {
        return nameOne;
    }

    public void setNameOne(String nameOne) {
        this.nameOne = nameOne;
    }

    public String getNameTwo() {
        return nameTwo;
    }

    public void setNameTwo(String nameTwo) {
        this.nameTwo = nameTwo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getIsLook() {
        return isLook;
    }

    public void setIsLook(int isLook) {
        this.isLook = isLook;
    }

    public StudentMission() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attendNum);
        // startTime takes a full 64-bit slot and must be read with readLong, not readInt, to keep
        // the later fields aligned.
        dest.writeLong(this.startTime);
        dest.writeString(this.nameFour);
        dest.writeString(this.id);
        dest.writeString(this.picUrl);
        dest.writeInt(this.status);
        dest.writeInt(this.activeType);
        // The map is written through Java serialization at this position; a null map is written as
        // null and reads back as null.
        dest.writeSerializable(this.description);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.releaseNum);
        dest.writeString(this.nameOne);
        dest.writeString(this.nameTwo);
        dest.writeString(this.url);
        dest.writeInt(this.groupId);
        dest.writeInt(this.isLook);
    }

    protected StudentMission(Parcel in) {
        this.attendNum = in.readInt();
        this.startTime = in.readLong();
        this.nameFour = in.readString();
        this.id = in.readString();
        this.picUrl = in.readString();
        this.status = in.readInt();
        this.activeType = in.readInt();
        // The cast holds because writeToParcel puts a HashMap, or null, at this exact position;
        // casting null yields null.
        this.description = (HashMap) in.readSerializable();
        this.extraInfo = in.readString();
        this.releaseNum = in.readInt();
        this.nameOne = in.readString();
        this.nameTwo = in.readString();
        this.url = in.readString();
        this.groupId = in.readInt();
        this.isLook = in.readInt();

    }

    /**
     * Android uses createFromParcel to rebuild a StudentMission and newArray for typed arrays
     * whose slots start null.
     */
    public static final Creator<StudentMission> CREATOR = new Creator<StudentMission>() {
        @Override
        public StudentMission createFromParcel(Parcel source) {
            return new StudentMission(source);
        }

        @Override
        public StudentMission[] newArray(int size) {
            return new StudentMission[size];
        }
    };
}
