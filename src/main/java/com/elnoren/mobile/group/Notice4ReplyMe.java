/*
 * Stands for the notice a reply-to-me item points at. It has no fields, so parceling writes
 * nothing and unparceling returns a fresh, empty object.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notice a reply-to-me item refers to.
 */
public class Notice4ReplyMe implements Parcelable {


    public Notice4ReplyMe() {
    }

    /**
     * The empty read matches the empty writeToParcel, so whatever a parent object wrote after this
     * one is still read in order.
     */
    protected Notice4ReplyMe(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Notice4ReplyMe> CREATOR = new Creator<Notice4ReplyMe>() {
        @Override
        public Notice4ReplyMe createFromParcel(Parcel in) {
            return new Notice4ReplyMe(in);
        }

        @Override
        public Notice4ReplyMe[] newArray(int size) {
            return new Notice4ReplyMe[size];
        }
    };
}
