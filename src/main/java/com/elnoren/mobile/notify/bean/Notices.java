/*
 * Pairs an int lastGetId with a list of NoticeInfo and parcels both: the int first, then the list
 * through the typed-list helpers that use NoticeInfo.CREATOR.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

public class Notices implements Parcelable {

    private int lastGetId;

    private List<NoticeInfo> list;

    public void setLastGetId(int lastGetId) {
        this.lastGetId = lastGetId;
    }

    public int getLastGetId() {
        return lastGetId;
    }

    public void setList(List<NoticeInfo> list) {
        this.list = list;
    }

    public List<NoticeInfo> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lastGetId);
        // A null list is written as a length of -1, which createTypedArrayList reads back as null,
        // so null and empty lists stay distinct after a round trip.
        dest.writeTypedList(list);
    }

    public static final Creator<Notices> CREATOR = new Creator<Notices>() {
        @Override
        public Notices createFromParcel(Parcel in) {
            return new Notices(in);
        }

        @Override
        public Notices[] newArray(int size) {
            return new Notices[size];
        }
    };

    public Notices() {

    }

    protected Notices(Parcel in) {
        lastGetId = in.readInt();
        list = in.createTypedArrayList(NoticeInfo.CREATOR);
    }
}
