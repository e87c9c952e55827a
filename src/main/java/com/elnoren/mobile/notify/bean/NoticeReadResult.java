/*
 * Holds one count, count_read, and carries it across Android Parcels: writeToParcel writes it as a
 * single int, and the Parcel constructor, reached through CREATOR, reads it back.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知已读结果
 *
 */
public class NoticeReadResult implements Parcelable {

    private int count_read;



    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public static final Creator<NoticeReadResult> CREATOR = new Creator<NoticeReadResult>() {
        @Override
        public NoticeReadResult createFromParcel(Parcel in) {
            return new NoticeReadResult(in);
        }

        @Override
        public NoticeReadResult[] newArray(int size) {
            return new NoticeReadResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count_read);
    }

    public NoticeReadResult() {

    }

    /**
     * Reads the single int written by writeToParcel, so any field added later must be written and
     * read at the same position on both sides.
     */
    protected NoticeReadResult(Parcel in) {
        count_read = in.readInt();
    }
}
