/*
 * Stands for the notice an @-me item points at. It has no fields, so it passes through a Parcel
 * without writing or reading any data.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notice an @-me item refers to.
 */
public class Notice4AtMe implements Parcelable {


    public Notice4AtMe() {
    }

    /**
     * Reads nothing because nothing is written, which leaves the Parcel position intact for an
     * enclosing object.
     */
    protected Notice4AtMe(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Notice4AtMe> CREATOR = new Creator<Notice4AtMe>() {
        @Override
        public Notice4AtMe createFromParcel(Parcel in) {
            return new Notice4AtMe(in);
        }

        @Override
        public Notice4AtMe[] newArray(int size) {
            return new Notice4AtMe[size];
        }
    };
}
