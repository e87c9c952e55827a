/*
 * Holds a response-style payload: a list of AttactionItem entries, an int result and two message
 * strings, all serializable through Parcel. writeToParcel and the Parcel constructor both use the
 * order data, result, msg, errorMsg, which differs from the field declaration order. The parcel
 * format follows the method bodies, not the declarations.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 功能：用户关系
 */

public class AttactionBase implements Parcelable {
    private List<AttactionItem> data;
    private String errorMsg;
    private String msg;
    private int result;

    /**
     * The public no-argument constructor leaves data and both messages null and result at 0, for
     * callers that fill the object through setters.
     */
    public AttactionBase() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.data);
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttactionBase> CREATOR = new Creator<AttactionBase>() {
        @Override
        public AttactionBase createFromParcel(Parcel source) {
            return new AttactionBase(source);
        }

        @Override
        public AttactionBase[] newArray(int size) {
            return new AttactionBase[size];
        }
    };

    protected AttactionBase(Parcel in) {
        // The list is rebuilt with AttactionItem.CREATOR, so its elements must have been written
        // by writeTypedList in writeToParcel.
        this.data = in.createTypedArrayList(AttactionItem.CREATOR);
        this.result = in.readInt();
        this.msg = in.readString();
        this.errorMsg = in.readString();
    }

    public List<AttactionItem> getData() {
        return data;
    }

    public void setData(List<AttactionItem> data) {
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
