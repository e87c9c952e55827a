/*
 * Carries a group chat's id, name and avatar list across an Intent or Bundle as a Parcelable.
 * writeToParcel and the Parcel constructor move the fields in one fixed order, and CREATOR
 * rebuilds the object from that order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Group chat card carried by an attachment or a selection: the chat group's id, its name and the
 * member avatars its icon is composed of.
 */
public class AttChatGroup implements Parcelable {
    private String groupId;
    private String groupName;
    private ArrayList<String> listPic;

    public AttChatGroup() {
    }

    protected AttChatGroup(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        // The avatar list is read last because it is written last; a new field must keep this
        // order on both sides.
        listPic = in.createStringArrayList();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this object.
     */
    public ArrayList<String> getListPic() {
        return listPic;
    }

    public void setListPic(ArrayList<String> listPic) {
        this.listPic = listPic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        // The avatar list goes in last, matching the read order in the Parcel constructor.
        dest.writeStringList(listPic);
    }

    public static final Creator<AttChatGroup> CREATOR = new Creator<AttChatGroup>() {
        @Override
        public AttChatGroup createFromParcel(Parcel in) {
            return new AttChatGroup(in);
        }

        @Override
        public AttChatGroup[] newArray(int size) {
            return new AttChatGroup[size];
        }
    };
}
