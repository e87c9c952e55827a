/*
 * Pairs a FriendGroup with a checked flag and carries both through a Parcel.
 */
package com.elnoren.mobile.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.contacts.FriendGroup;

public class FriendGroupData implements Parcelable{
    private FriendGroup friendGroup;
    private boolean checked;

    /**
     * Reads in the order writeToParcel writes: the group first, then one byte where any non-zero
     * value means checked.
     */
    protected FriendGroupData(Parcel in) {
        // Uses FriendGroup's class loader so the nested Parcelable can be recreated.
        friendGroup = in.readParcelable(FriendGroup.class.getClassLoader());
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(friendGroup, flags);
        // The flag goes into the Parcel as a byte, so it is written as 1 or 0.
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendGroupData> CREATOR = new Creator<FriendGroupData>() {
        @Override
        public FriendGroupData createFromParcel(Parcel in) {
            return new FriendGroupData(in);
        }

        @Override
        public FriendGroupData[] newArray(int size) {
            return new FriendGroupData[size];
        }
    };

    public FriendGroup getFriendGroup() {
        return friendGroup;
    }

    public void setFriendGroup(FriendGroup friendGroup) {
        this.friendGroup = friendGroup;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
