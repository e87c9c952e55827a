/*
 * Lets a praise item's notice-reply reference travel inside a Bundle or Intent as a Parcelable. It
 * has no fields, so writeToParcel writes nothing and the Parcel constructor reads nothing; CREATOR
 * rebuilds each copy through that constructor.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notice reply a praise item refers to.
 */
public class PariseNoticeReply implements Parcelable {


    public PariseNoticeReply() {
    }

    /**
     * Reads nothing, matching writeToParcel; any field added later has to be read here in exactly
     * the order it is written.
     */
    protected PariseNoticeReply(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PariseNoticeReply> CREATOR = new Creator<PariseNoticeReply>() {
        @Override
        public PariseNoticeReply createFromParcel(Parcel in) {
            return new PariseNoticeReply(in);
        }

        @Override
        public PariseNoticeReply[] newArray(int size) {
            return new PariseNoticeReply[size];
        }
    };
}
