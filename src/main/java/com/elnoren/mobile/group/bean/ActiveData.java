/*
 * Carries an int result and a list of ActiveDetailBean entries across Android Parcel boundaries,
 * with a getter and setter for each. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them, and it rebuilds the list through ActiveDetailBean.CREATOR.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ActiveData implements Parcelable {

    public static final Parcelable.Creator<ActiveData> CREATOR = new Parcelable.Creator<ActiveData>() {
        @Override
        public ActiveData createFromParcel(Parcel source) {
            return new ActiveData(source);
        }

        @Override
        public ActiveData[] newArray(int size) {
            return new ActiveData[size];
        }
    };

    private int result;
    private List<ActiveDetailBean> data;

    /**
     * Reads result before the list. If either this method or writeToParcel changed its order,
     * every later read would come from the wrong slot.
     */
    protected ActiveData(Parcel in) {
        this.result = in.readInt();
        this.data = in.createTypedArrayList(ActiveDetailBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeTypedList(this.data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<ActiveDetailBean> getData() {
        return data;
    }

    public void setData(List<ActiveDetailBean> data) {
        this.data = data;
    }
}
