/*
 * Holds no fields: the Parcel constructor reads nothing and writeToParcel writes nothing, so a
 * parcelled instance comes back from CREATOR as a new empty object, and newArray gives an array of
 * nulls.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user named in an @-me or reply-to-me item.
 */
public class User4AtMe implements Parcelable {


    public User4AtMe() {
    }

    protected User4AtMe(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<User4AtMe> CREATOR = new Creator<User4AtMe>() {
        @Override
        public User4AtMe createFromParcel(Parcel in) {
            return new User4AtMe(in);
        }

        @Override
        public User4AtMe[] newArray(int size) {
            return new User4AtMe[size];
        }
    };
}
