/*
 * Parcelable with no fields: writeToParcel writes nothing, the Parcel constructor reads nothing,
 * and CREATOR rebuilds an empty instance. It can travel through Intents or Bundles but carries no
 * data.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Course group data of a topic.
 */
public class CourseGroupInfo implements Parcelable {


    public CourseGroupInfo() {
    }

    protected CourseGroupInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CourseGroupInfo> CREATOR = new Creator<CourseGroupInfo>() {
        @Override
        public CourseGroupInfo createFromParcel(Parcel in) {
            return new CourseGroupInfo(in);
        }

        @Override
        public CourseGroupInfo[] newArray(int size) {
            return new CourseGroupInfo[size];
        }
    };
}
