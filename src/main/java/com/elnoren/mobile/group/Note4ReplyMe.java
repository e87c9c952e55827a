/*
 * Stands for the note a reply-to-me item points at. It has no fields, so its Parcel form is empty
 * in both directions.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The note a reply-to-me item refers to.
 */
public class Note4ReplyMe implements Parcelable {


    public Note4ReplyMe() {
    }

    /**
     * Nothing is read because nothing is written, so a parent object's following fields stay
     * aligned in the Parcel.
     */
    protected Note4ReplyMe(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Note4ReplyMe> CREATOR = new Creator<Note4ReplyMe>() {
        @Override
        public Note4ReplyMe createFromParcel(Parcel in) {
            return new Note4ReplyMe(in);
        }

        @Override
        public Note4ReplyMe[] newArray(int size) {
            return new Note4ReplyMe[size];
        }
    };
}
