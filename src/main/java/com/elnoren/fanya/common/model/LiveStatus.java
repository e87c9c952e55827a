package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable live-stream status. The parcel order is message, ifreview, reviewCount, livestatus
 * (then streamName and vdoid),
 * which differs from the field declaration order; reading and writing must keep that same
 * sequence.
 */
public class LiveStatus implements Parcelable {

    private String message;
    private int livestatus;
    private int reviewCount;
    private int ifreview;
    private String streamName;
    private String vdoid;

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

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    /**
     * Same status as another reply when the live status, the replay flag and the replay count
     * are all equal.
     */
    public boolean equalsStatus(LiveStatus other) {
        return other != null && livestatus == other.livestatus && ifreview == other.ifreview
                && reviewCount == other.reviewCount;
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
        streamName = in.readString();
        vdoid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(ifreview);
        dest.writeInt(reviewCount);
        dest.writeInt(livestatus);
        dest.writeString(streamName);
        dest.writeString(vdoid);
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
