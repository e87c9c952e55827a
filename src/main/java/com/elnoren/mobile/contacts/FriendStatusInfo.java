/*
 * Parcelable holder for a friend-status reply: a result code, two flags and a message.
 * writeToParcel and the Parcel constructor must keep the same field order (int, flag, flag,
 * string), or reading back shifts every value. Each boolean travels as a byte, 1 for true and 0
 * for false.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendStatusInfo implements Parcelable{
    private int result;
    private boolean isFriend;
    private boolean isCare;
    private String message;

    public FriendStatusInfo() {
    }

    protected FriendStatusInfo(Parcel in) {
        result = in.readInt();
        // Any nonzero byte reads as true.
        isFriend = in.readByte() != 0;
        isCare = in.readByte() != 0;
        message = in.readString();
    }

    public static final Creator<FriendStatusInfo> CREATOR = new Creator<FriendStatusInfo>() {
        @Override
        public FriendStatusInfo createFromParcel(Parcel in) {
            return new FriendStatusInfo(in);
        }

        @Override
        public FriendStatusInfo[] newArray(int size) {
            return new FriendStatusInfo[size];
        }
    };

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean friend) {
        isFriend = friend;
    }

    public boolean isCare() {
        return isCare;
    }

    public void setIsCare(boolean care) {
        isCare = care;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeByte((byte) (isFriend ? 1 : 0));
        dest.writeByte((byte) (isCare ? 1 : 0));
        dest.writeString(message);
    }
}
