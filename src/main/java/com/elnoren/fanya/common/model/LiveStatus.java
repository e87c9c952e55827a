package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable live-stream status. The parcel order is message, ifreview, reviewCount, livestatus,
 * which differs from the field declaration order; reading and writing must keep that same
 * sequence.
 */
public class LiveStatus implements Parcelable {

    private String message;
    private int livestatus;
    private int reviewCount;
    private int ifreview;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public int getIfreview() {
        return ifreview;
    }

    public void setIfreview(int ifreview) {
        this.ifreview = ifreview;
    }

    public LiveStatus() {
    }


    /**
     * Reads in the written order, not the declared order; following the field list here would swap
     * livestatus and ifreview.
     */
    protected LiveStatus(Parcel in) {
        message = in.readString();
        ifreview = in.readInt();
        reviewCount = in.readInt();
        livestatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(ifreview);
        dest.writeInt(reviewCount);
        dest.writeInt(livestatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveStatus> CREATOR = new Creator<LiveStatus>() {
        @Override
        public LiveStatus createFromParcel(Parcel source) {
            return new LiveStatus(source);
        }

        @Override
        public LiveStatus[] newArray(int size) {
            return new LiveStatus[size];
        }
    };
}
