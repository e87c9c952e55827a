/*
 * Models one user-relation entry: two ids, three flags and an int state, parcelable with each flag
 * encoded as a single byte. State is not kept in sync automatically. updateUserAttactState derives
 * it from isMyFollower and isFollowedByMe and must be called again after either flag changes.
 * isCaredByMe has no effect on it.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttactionItem implements Parcelable {

    public static final Creator<AttactionItem> CREATOR = new Creator<AttactionItem>() {
        @Override
        public AttactionItem createFromParcel(Parcel source) {
            return new AttactionItem(source);
        }

        @Override
        public AttactionItem[] newArray(int size) {
            return new AttactionItem[size];
        }
    };
    private String uid;
    private String puid;
    private boolean isMyFollower;
    private boolean isFollowedByMe;
    private boolean isCaredByMe;
    /**
     * Set directly through setState or derived by updateUserAttactState. The Parcel round trip
     * carries whatever value is stored.
     */
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    protected AttactionItem(Parcel in) {
        this.uid = in.readString();
        this.puid = in.readString();
        // Each boolean comes back from a byte, and any non-zero value reads as true, which matches
        // the 1 or 0 that writeToParcel emits.
        this.isMyFollower = in.readByte() != 0;
        this.isFollowedByMe = in.readByte() != 0;
        this.isCaredByMe = in.readByte() != 0;
        this.state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        dest.writeByte(this.isMyFollower ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFollowedByMe ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCaredByMe ? (byte) 1 : (byte) 0);
        dest.writeInt(this.state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isMyFollower() {
        return isMyFollower;
    }

    public void setMyFollower(boolean myFollower) {
        isMyFollower = myFollower;
    }

    public boolean isFollowedByMe() {
        return isFollowedByMe;
    }

    public void setFollowedByMe(boolean followedByMe) {
        isFollowedByMe = followedByMe;
    }

    public boolean isCaredByMe() {
        return isCaredByMe;
    }

    public void setCaredByMe(boolean caredByMe) {
        isCaredByMe = caredByMe;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public AttactionItem() {
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * 根据双方关注情况更新状态
     */
    public void updateUserAttactState() {
        boolean isMyFollower = isMyFollower();
        boolean isFollowedByMe = isFollowedByMe();
        // Both flags true gives 3, only isMyFollower gives 1, only isFollowedByMe gives 2, and
        // neither gives 4. For example, isMyFollower=true with isFollowedByMe=false reaches the
        // second branch and stores 1.
        if (isMyFollower && isFollowedByMe) { //互相关注
            setState(3);
        } else if (isMyFollower && !isFollowedByMe) {
            setState(1);
        } else if (isFollowedByMe && !isMyFollower) {
            setState(2);
        } else {
            setState(4);
        }
    }
}
