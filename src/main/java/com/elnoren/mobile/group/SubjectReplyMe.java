/*
 * Stands for the subject a reply-to-me item points at. It has no fields, so writing it to a Parcel
 * and reading it back moves nothing.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The subject a reply-to-me item refers to.
 */
public class SubjectReplyMe implements Parcelable {


    public SubjectReplyMe() {
    }

    /**
     * The empty read matches the empty writeToParcel, keeping the following data of a parent
     * object in order.
     */
    protected SubjectReplyMe(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<SubjectReplyMe> CREATOR = new Creator<SubjectReplyMe>() {
        @Override
        public SubjectReplyMe createFromParcel(Parcel in) {
            return new SubjectReplyMe(in);
        }

        @Override
        public SubjectReplyMe[] newArray(int size) {
            return new SubjectReplyMe[size];
        }
    };
}
