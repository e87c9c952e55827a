/*
 * Stands for the note an @-me item points at. It has no fields, so it crosses a Parcel as an empty
 * object.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The note an @-me item refers to.
 */
public class Note4AtMe implements Parcelable {


    public Note4AtMe() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing, which keeps the Parcel position
     * unchanged for any enclosing object.
     */
    protected Note4AtMe(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Note4AtMe> CREATOR = new Creator<Note4AtMe>() {
        @Override
        public Note4AtMe createFromParcel(Parcel in) {
            return new Note4AtMe(in);
        }

        @Override
        public Note4AtMe[] newArray(int size) {
            return new Note4AtMe[size];
        }
    };
}
