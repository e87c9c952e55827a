/*
 * Stands for the notebook a reply-to-me item points at. It has no fields, so both directions of
 * parceling are empty and restoring one yields a fresh object.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notebook a reply-to-me item refers to.
 */
public class Notebook4ReplyMe implements Parcelable {


    public Notebook4ReplyMe() {
    }

    /**
     * Nothing is read, mirroring writeToParcel; a containing object's later fields therefore still
     * line up in the Parcel.
     */
    protected Notebook4ReplyMe(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Notebook4ReplyMe> CREATOR = new Creator<Notebook4ReplyMe>() {
        @Override
        public Notebook4ReplyMe createFromParcel(Parcel in) {
            return new Notebook4ReplyMe(in);
        }

        @Override
        public Notebook4ReplyMe[] newArray(int size) {
            return new Notebook4ReplyMe[size];
        }
    };
}
