/*
 * Lets a praise item's notice reference travel inside a Bundle or Intent as a Parcelable. It has
 * no fields, so writeToParcel puts nothing into the parcel and the Parcel constructor reads
 * nothing back; CREATOR builds every copy through that constructor.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notice a praise item refers to.
 */
public class PariseNotice implements Parcelable {


    public PariseNotice() {
    }

    /**
     * Reads nothing, matching writeToParcel; a field added later must be read here in the same
     * order it is written there.
     */
    protected PariseNotice(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PariseNotice> CREATOR = new Creator<PariseNotice>() {
        @Override
        public PariseNotice createFromParcel(Parcel in) {
            return new PariseNotice(in);
        }

        @Override
        public PariseNotice[] newArray(int size) {
            return new PariseNotice[size];
        }
    };
}
