/*
 * An empty Parcelable: it has no fields, writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so a parcelled instance comes back as a new empty object.
 */
package com.elnoren.mobile.group.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The group an @-me item belongs to.
 */
public class Circle4AtMe implements Parcelable {


    public Circle4AtMe() {
    }

    protected Circle4AtMe(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Circle4AtMe> CREATOR = new Creator<Circle4AtMe>() {
        @Override
        public Circle4AtMe createFromParcel(Parcel in) {
            return new Circle4AtMe(in);
        }

        @Override
        public Circle4AtMe[] newArray(int size) {
            return new Circle4AtMe[size];
        }
    };
}
