/*
 * Carries no fields. Parcelling writes nothing and reading consumes nothing, so an instance
 * survives a Parcel round trip only as an empty object.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counts of one folder in the group statistics (DyInfo).
 */
public class FolderCounts implements Parcelable {


    public FolderCounts() {
    }

    protected FolderCounts(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added must be written here and read in the Parcel constructor, in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<FolderCounts> CREATOR = new Creator<FolderCounts>() {
        @Override
        public FolderCounts createFromParcel(Parcel in) {
            return new FolderCounts(in);
        }

        @Override
        public FolderCounts[] newArray(int size) {
            return new FolderCounts[size];
        }
    };
}
