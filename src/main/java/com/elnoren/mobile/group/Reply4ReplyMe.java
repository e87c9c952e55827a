/*
 * Stands for the reply a reply-to-me item answers. It has no fields, so parceling writes and reads
 * no data at all.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reply a reply-to-me item answers.
 */
public class Reply4ReplyMe implements Parcelable {


    public Reply4ReplyMe() {
    }

    /**
     * The empty read mirrors the empty write, so the Parcel position is left unchanged for
     * whatever follows in a parent object.
     */
    protected Reply4ReplyMe(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Reply4ReplyMe> CREATOR = new Creator<Reply4ReplyMe>() {
        @Override
        public Reply4ReplyMe createFromParcel(Parcel in) {
            return new Reply4ReplyMe(in);
        }

        @Override
        public Reply4ReplyMe[] newArray(int size) {
            return new Reply4ReplyMe[size];
        }
    };
}
