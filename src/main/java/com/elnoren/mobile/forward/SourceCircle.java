package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One destination group of a forward: the group id and the uuid that marks this forward in it
 * (sent as an entry of "source_circles").
 */
public class SourceCircle implements Parcelable {

    private String circleId;
    private String uuid;

    public SourceCircle() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected SourceCircle(Parcel in) {
        circleId = in.readString();
        uuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(circleId);
        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public static final Creator<SourceCircle> CREATOR = new Creator<SourceCircle>() {
        @Override
        public SourceCircle createFromParcel(Parcel in) {
            return new SourceCircle(in);
        }

        @Override
        public SourceCircle[] newArray(int size) {
            return new SourceCircle[size];
        }
    };
}
