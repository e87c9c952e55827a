/*
 * A Parcelable holder for an int result with data and msg strings, which can cross component
 * boundaries inside a Parcel or Bundle.
 */
package com.elnoren.mobile.group.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class UnReadResult implements Parcelable{

    private int result;
    private String data;
    private String msg;

    public UnReadResult() {
    }

    /**
     * Reads in the exact order that writeToParcel writes (int, data, msg); changing one order
     * without the other would swap the two strings.
     */
    protected UnReadResult(Parcel in) {
        result = in.readInt();
        data = in.readString();
        msg = in.readString();
    }

    public static final Creator<UnReadResult> CREATOR = new Creator<UnReadResult>() {
        @Override
        public UnReadResult createFromParcel(Parcel in) {
            return new UnReadResult(in);
        }

        @Override
        public UnReadResult[] newArray(int size) {
            return new UnReadResult[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeString(data);
        dest.writeString(msg);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
