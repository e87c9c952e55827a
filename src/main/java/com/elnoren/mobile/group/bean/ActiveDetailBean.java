/*
 * A Parcelable pair of an int activeId and a String groupId, exposed through getters and setters
 * and used as the element type of ActiveData's list.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ActiveDetailBean implements Parcelable {

    public static final Parcelable.Creator<ActiveDetailBean> CREATOR = new Parcelable.Creator<ActiveDetailBean>() {
        @Override
        public ActiveDetailBean createFromParcel(Parcel source) {
            return new ActiveDetailBean(source);
        }

        @Override
        public ActiveDetailBean[] newArray(int size) {
            return new ActiveDetailBean[size];
        }
    };

    private int activeId;
    private String groupId;

    /**
     * This is the only constructor, so instances come from CREATOR. Reads mirror writeToParcel,
     * the int first and then the string, and a null groupId comes back as null.
     */
    protected ActiveDetailBean(Parcel in) {
        this.activeId = in.readInt();
        this.groupId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activeId);
        dest.writeString(this.groupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getActiveId() {
        return activeId;
    }

    public void setActiveId(int activeId) {
        this.activeId = activeId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
