/*
 * Lets a praise item's special-topic reference travel inside a Bundle or Intent as a Parcelable.
 * It has no fields, so writeToParcel writes nothing and the Parcel constructor reads nothing;
 * CREATOR rebuilds each copy through that constructor.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The special topic a praise item refers to.
 */
public class PariseSpecial implements Parcelable {


    public PariseSpecial() {
    }

    /**
     * Reads nothing, matching writeToParcel; any field added later has to be read here in the
     * order it is written.
     */
    protected PariseSpecial(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PariseSpecial> CREATOR = new Creator<PariseSpecial>() {
        @Override
        public PariseSpecial createFromParcel(Parcel in) {
            return new PariseSpecial(in);
        }

        @Override
        public PariseSpecial[] newArray(int size) {
            return new PariseSpecial[size];
        }
    };
}
