/*
 * Holds a group's counters (sort order, members, topics, new topics, topics with new replies)
 * under a string id, and carries them between Android components as a Parcelable. Instances are
 * rebuilt by CREATOR through the protected Parcel constructor. That constructor must read fields
 * in the same order writeToParcel writes them, because a Parcel is read back by position.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupCounts implements Parcelable {

    private String id;
    /**
     * 排序
     */
    private int ord;
    /**
     * 小组成员数
     */
    private int mc;
    /**
     * 小组话题总数
     */
    private int tc;
    /**
     * 小组 最新话题数量
     */
    private int tnc;
    /**
     * 有新回复的话题数量
     */
    private int rnc;

    /**
     * Reads the values in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or every later value shifts.
     */
    protected GroupCounts(Parcel in) {
        id = in.readString();
        ord = in.readInt();
        mc = in.readInt();
        tc = in.readInt();
        tnc = in.readInt();
        rnc = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeInt(ord);
        parcel.writeInt(mc);
        parcel.writeInt(tc);
        parcel.writeInt(tnc);
        parcel.writeInt(rnc);
    }

    /**
     * Parcel and Bundle use this factory to recreate GroupCounts, and the Parcelable contract
     * requires the name CREATOR.
     */
    public static final Creator<GroupCounts> CREATOR = new Creator<GroupCounts>() {
        @Override
        public GroupCounts createFromParcel(Parcel in) {
            return new GroupCounts(in);
        }

        @Override
        public GroupCounts[] newArray(int size) {
            return new GroupCounts[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrd() {
        return ord;
    }

    public void setOrd(int order) {
        this.ord = order;
    }

    public int getMc() {
        return mc;
    }

    public void setMc(int memberCount) {
        this.mc = memberCount;
    }

    public int getTc() {
        return tc;
    }

    public void setTc(int topicCount) {
        this.tc = topicCount;
    }

    public int getTnc() {
        return tnc;
    }

    public void setTnc(int topicNewCount) {
        this.tnc = topicNewCount;
    }

    public int getRnc() {
        return rnc;
    }

    public void setRnc(int replyNewCount) {
        this.rnc = replyNewCount;
    }
}
