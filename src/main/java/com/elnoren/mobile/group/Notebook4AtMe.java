/*
 * Stands for the notebook an @-me item points at. It has no fields, so writing and reading it
 * through a Parcel moves no data.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notebook an @-me item refers to.
 */
public class Notebook4AtMe implements Parcelable {


    public Notebook4AtMe() {
    }

    /**
     * Reads nothing, matching the empty writeToParcel, so the Parcel position is left where the
     * enclosing object expects it.
     */
    protected Notebook4AtMe(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Notebook4AtMe> CREATOR = new Creator<Notebook4AtMe>() {
        @Override
        public Notebook4AtMe createFromParcel(Parcel in) {
            return new Notebook4AtMe(in);
        }

        @Override
        public Notebook4AtMe[] newArray(int size) {
            return new Notebook4AtMe[size];
        }
    };
}
