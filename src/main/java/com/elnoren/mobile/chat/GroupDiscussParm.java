/*
 * Carries a group id, a group bbs id and a needRecord flag through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * is what rebuilds the object on the receiving side.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupDiscussParm implements Parcelable{
    private String groupId;
    private String groupbbsid;
    private boolean needRecord;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupbbsid() {
        return groupbbsid;
    }

    public void setGroupbbsid(String groupbbsid) {
        this.groupbbsid = groupbbsid;
    }

    public boolean isNeedRecord() {
        return needRecord;
    }

    public void setNeedRecord(boolean needRecord) {
        this.needRecord = needRecord;
    }

    public GroupDiscussParm() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.groupbbsid);
        // Parcel has no boolean writer here, so the flag travels as byte 1 or 0.
        dest.writeByte(this.needRecord ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the exact order writeToParcel writes. Reordering only one side would assign values
     * to the wrong fields.
     */
    protected GroupDiscussParm(Parcel in) {
        this.groupId = in.readString();
        this.groupbbsid = in.readString();
        // Any nonzero byte reads back as true.
        this.needRecord = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to unparcel instances and arrays.
     */
    public static final Parcelable.Creator<GroupDiscussParm> CREATOR = new Parcelable.Creator<GroupDiscussParm>() {
        @Override
        public GroupDiscussParm createFromParcel(Parcel source) {
            return new GroupDiscussParm(source);
        }

        @Override
        public GroupDiscussParm[] newArray(int size) {
            return new GroupDiscussParm[size];
        }
    };
}
