/*
 * Carries a status type and a message, and can be passed through a Parcel.
 */
package com.elnoren.mobile.login;

import android.os.Parcel;
import android.os.Parcelable;

public class RefreshDataEvent implements Parcelable{
    private int statusType; //更新用户信息后的状态
    private String message;  //错误提示信息

    /**
     * Leaves statusType at 0 and message null until the setters are used.
     */
    public RefreshDataEvent() {

    }

    public RefreshDataEvent(int statusType, String message) {
        this.statusType = statusType;
        this.message = message;
    }

    /**
     * Fields are read back in write order, int before string; changing one side without the other
     * misreads the parcel.
     */
    protected RefreshDataEvent(Parcel in) {
        statusType = in.readInt();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusType);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RefreshDataEvent> CREATOR = new Creator<RefreshDataEvent>() {
        @Override
        public RefreshDataEvent createFromParcel(Parcel in) {
            return new RefreshDataEvent(in);
        }

        @Override
        public RefreshDataEvent[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new RefreshDataEvent[size];
        }
    };

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
