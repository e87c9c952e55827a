/*
 * Carries a single puid string across Android component or process boundaries as a Parcelable.
 * writeToParcel writes that one string, and CREATOR rebuilds the object through the Parcel
 * constructor, which reads it back. A null puid survives the round trip as null, because
 * writeString and readString both accept null.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OneKeyOptCreateGroupItem implements Parcelable {
    private String puid;

    public OneKeyOptCreateGroupItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
    }

    protected OneKeyOptCreateGroupItem(Parcel in) {
        this.puid = in.readString();
    }

    public static final Creator<OneKeyOptCreateGroupItem> CREATOR = new Creator<OneKeyOptCreateGroupItem>() {
        @Override
        public OneKeyOptCreateGroupItem createFromParcel(Parcel source) {
            return new OneKeyOptCreateGroupItem(source);
        }

        @Override
        public OneKeyOptCreateGroupItem[] newArray(int size) {
            return new OneKeyOptCreateGroupItem[size];
        }
    };

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
