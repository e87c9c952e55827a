/*
 * Holds the counts for one kind of flower, named by a String key, as four int counters with
 * getters and setters, and parcels them. The key goes through writeString and readString, so a
 * null key survives the round trip, and the four ints follow in the same order on both sides.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 每种花的数据
 */
public class SubFlowerData implements Parcelable {
    private String key;//类型
    private int praiseCount;//被赞的
    private int readCount;//评论与回复
    private int subCount;//被关注的，文件夹被订阅，发布课程被关注
    private int topicCount;//发布次数，本人在系统中发布次数

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public int getTopicCount() {
        return topicCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout: key first, then praiseCount, readCount, subCount and
        // topicCount. The Parcel constructor must read in the same order.
        dest.writeString(this.key);
        dest.writeInt(this.praiseCount);
        dest.writeInt(this.readCount);
        dest.writeInt(this.subCount);
        dest.writeInt(this.topicCount);
    }

    public SubFlowerData() {
    }

    /**
     * Reads the String first and the ints after it. A change to either side's order shifts every
     * later value into the wrong field.
     */
    protected SubFlowerData(Parcel in) {
        this.key = in.readString();
        this.praiseCount = in.readInt();
        this.readCount = in.readInt();
        this.subCount = in.readInt();
        this.topicCount = in.readInt();
    }

    /**
     * Parcelable requires this; readParcelable and typed-list reads rebuild objects through it.
     */
    public static final Creator<SubFlowerData> CREATOR = new Creator<SubFlowerData>() {
        @Override
        public SubFlowerData createFromParcel(Parcel source) {
            return new SubFlowerData(source);
        }

        @Override
        public SubFlowerData[] newArray(int size) {
            return new SubFlowerData[size];
        }
    };
}
