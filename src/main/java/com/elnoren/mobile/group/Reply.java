/*
 * Stands for the reply that one of the user's replies answers. It has no fields, so its Parcel
 * form is empty.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reply that one of my replies answers.
 */
public class Reply implements Parcelable {


    public Reply() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing, which keeps an enclosing object's Parcel
     * data aligned.
     */
    protected Reply(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Reply> CREATOR = new Creator<Reply>() {
        @Override
        public Reply createFromParcel(Parcel in) {
            return new Reply(in);
        }

        @Override
        public Reply[] newArray(int size) {
            return new Reply[size];
        }
    };
}
