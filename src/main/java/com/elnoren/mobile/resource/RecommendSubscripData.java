/*
 * Parcelable pair of a course id string and an int subCount, written and read in that order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendSubscripData implements Parcelable {

    private String mooc_courseId;
    private int subCount;

    /**
     * This protected constructor is the only one in the class. Code outside this package and its
     * subclasses therefore gets instances through CREATOR. It reads the string first, then the
     * int, matching writeToParcel.
     */
    protected RecommendSubscripData(Parcel in) {
        this.mooc_courseId = in.readString();
        this.subCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mooc_courseId);
        dest.writeInt(this.subCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendSubscripData> CREATOR = new Creator<RecommendSubscripData>() {
        @Override
        public RecommendSubscripData createFromParcel(Parcel in) {
            return new RecommendSubscripData(in);
        }

        @Override
        public RecommendSubscripData[] newArray(int size) {
            return new RecommendSubscripData[size];
        }
    };

    public String getMooc_courseId() {
        return mooc_courseId;
    }

    public void setMooc_courseId(String mooc_courseId) {
        this.mooc_courseId = mooc_courseId;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }
}
