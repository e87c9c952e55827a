/*
 * Wraps one recommended group's id, bbsid, name, logo, member and topic counts, and join status,
 * so it can pass between Android components. DynamicRecommendTypeAdapter builds it from an object
 * "content" payload when the feed item's type is 3.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable model of a recommended group; fields are written and read in the same order.
 */
public class DynamicGroup implements Parcelable {

    private String id;// String 小组编号 id
    private String bbsid;// String 小组bbsid bbsid
    private String name;// String 小组名称 name
    private String logo;// String 小组LOGO logo
    private int mem_count;// Number 成员数 mem_count
    private int topic_Count;// Number 话题数 topic_Count
    /**
     * Starts at 1, which the field's note marks as not joined. An instance made with the no-arg
     * constructor, including one Gson fills from JSON that lacks status_join, therefore reads as
     * not joined.
     */
    private int status_join = 1;// Number 加入状态 0为加入，1为未加入，2为审核中

    /**
     * Android reads CREATOR by name when unparcelling; newArray returns an array of null slots.
     */
    public static final Creator<DynamicGroup> CREATOR = new Creator<DynamicGroup>() {
        @Override
        public DynamicGroup createFromParcel(Parcel in) {
            return new DynamicGroup(in);
        }

        @Override
        public DynamicGroup[] newArray(int size) {
            return new DynamicGroup[size];
        }
    };

    public DynamicGroup() {
        super();
    }

    /**
     * Reads four strings, then three ints. Reordering these without the same change in
     * writeToParcel would swap values between fields of the same kind, for example mem_count and
     * topic_Count.
     */
    protected DynamicGroup(Parcel in) {
        this.id = in.readString();
        this.bbsid = in.readString();
        this.name = in.readString();
        this.logo = in.readString();
        this.mem_count = in.readInt();
        this.topic_Count = in.readInt();
        this.status_join = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bbsid);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeInt(mem_count);
        dest.writeInt(topic_Count);
        dest.writeInt(status_join);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getMem_count() {
        return mem_count;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public int getTopic_Count() {
        return topic_Count;
    }

    public void setTopic_Count(int topic_Count) {
        this.topic_Count = topic_Count;
    }

    public int getStatus_join() {
        return status_join;
    }

    public void setStatus_join(int status_join) {
        this.status_join = status_join;
    }
}
