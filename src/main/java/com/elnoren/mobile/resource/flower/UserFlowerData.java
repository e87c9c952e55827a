/*
 * Holds a user's statistics as fifteen counters: thirteen ints, the float myStarCount and the long
 * mySpecialsSubCount. StatisUserDataView reads five of the int counts to decide whether the data
 * is empty, and passes myStarCount and mySpecialsSubCount to its rating update. A new instance has
 * every field at zero. The Parcel layout writes circleCount before the three follow counts rather
 * than at its declared position.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 花朵统计数据
 */
public class UserFlowerData implements Parcelable {
    private int friendsCount;//圈子加入的人(关注的人，好友)
    private int noteCount;//笔记总数
    private int opendNoteCount;//公共开源笔记数
    /**
     * pv, subCount, note_topic_count, readDuration and folowCount are the five counts
     * StatisUserDataView checks. When default data is off, all five at zero means empty data.
     */
    private int pv;//个人空间访问数(被访问)
    private int subCount;//订阅数
    private int topicCount;//发布总数
    /**
     * A float, so partial stars can be shown; StatisUserDataView rounds it up to get the number of
     * stars.
     */
    private float myStarCount;//我的评分
    /**
     * A long, so the Parcel code uses writeLong and readLong for it. An int read here would
     * misalign every later field.
     */
    private long mySpecialsSubCount;//我的特别关注数
    private int mySpecialCount;
    private int note_topic_count;
    private int readDuration;//阅读时长
    private int folowCount;//我关注的人
    private int myfolowerCount;//我的粉丝
    private int tofolowCount;//我主动关注的人
    private int circleCount;//加入的圈子数

    /**
     * Every field starts at zero. StatisUserDataView builds one of these for a null input when
     * default data is on, and shows no stars for it because myStarCount is not above 0.
     */
    public UserFlowerData(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the Parcel layout and must match the constructor below exactly,
        // including the int, float and long types at each position.
        dest.writeInt(this.friendsCount);
        dest.writeInt(this.noteCount);
        dest.writeInt(this.opendNoteCount);
        dest.writeInt(this.pv);
        dest.writeInt(this.subCount);
        dest.writeInt(this.topicCount);
        dest.writeFloat(this.myStarCount);
        dest.writeLong(this.mySpecialsSubCount);
        dest.writeInt(this.mySpecialCount);
        dest.writeInt(this.note_topic_count);
        dest.writeInt(this.readDuration);
        // circleCount is written here, before folowCount, myfolowerCount and tofolowCount,
        // although it is declared last.
        dest.writeInt(this.circleCount);
        dest.writeInt(this.folowCount);
        dest.writeInt(this.myfolowerCount);
        dest.writeInt(this.tofolowCount);
    }

    /**
     * Reads in writeToParcel's order. A new field must go in the same position on both sides,
     * because data parcelled with one layout cannot be read with another.
     */
    protected UserFlowerData(Parcel in) {
        this.friendsCount = in.readInt();
        this.noteCount = in.readInt();
        this.opendNoteCount = in.readInt();
        this.pv = in.readInt();
        this.subCount = in.readInt();
        this.topicCount = in.readInt();
        this.myStarCount = in.readFloat();
        this.mySpecialsSubCount = in.readLong();
        this.mySpecialCount = in.readInt();
        this.note_topic_count = in.readInt();
        this.readDuration = in.readInt();
        this.circleCount = in.readInt();
        this.folowCount = in.readInt();
        this.myfolowerCount = in.readInt();
        this.tofolowCount = in.readInt();
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public int getOpendNoteCount() {
        return opendNoteCount;
    }

    public void setOpendNoteCount(int opendNoteCount) {
        this.opendNoteCount = opendNoteCount;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public float getMyStarCount() {
        return myStarCount;
    }

    public void setMyStarCount(float myStarCount) {
        this.myStarCount = myStarCount;
    }

    public long getMySpecialsSubCount() {
        return mySpecialsSubCount;
    }

    public void setMySpecialsSubCount(long mySpecialsSubCount) {
        this.mySpecialsSubCount = mySpecialsSubCount;
    }

    public int getMySpecialCount() {
        return mySpecialCount;
    }

    public void setMySpecialCount(int mySpecialCount) {
        this.mySpecialCount = mySpecialCount;
    }


    public int getNote_topic_count() {
        return note_topic_count;
    }

    public void setNote_topic_count(int note_topic_count) {
        this.note_topic_count = note_topic_count;
    }

    public int getReadDuration() {
        return readDuration;
    }

    public void setReadDuration(int readDuration) {
        this.readDuration = readDuration;
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public int getFolowCount() {
        return folowCount;
    }

    public void setFolowCount(int folowCount) {
        this.folowCount = folowCount;
    }

    public int getMyfolowerCount() {
        return myfolowerCount;
    }

    public void setMyfolowerCount(int myfolowerCount) {
        this.myfolowerCount = myfolowerCount;
    }

    public int getTofolowCount() {
        return tofolowCount;
    }

    public void setTofolowCount(int tofolowCount) {
        this.tofolowCount = tofolowCount;
    }

    /**
     * UserFlower's readParcelable finds this CREATOR to rebuild the nested count.
     */
    public static final Creator<UserFlowerData> CREATOR = new Creator<UserFlowerData>() {
        @Override
        public UserFlowerData createFromParcel(Parcel source) {
            return new UserFlowerData(source);
        }

        @Override
        public UserFlowerData[] newArray(int size) {
            return new UserFlowerData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
