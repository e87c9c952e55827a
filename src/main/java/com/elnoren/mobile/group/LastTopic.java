/*
 * Stands for the latest topic nested in group data. It holds no fields, so parceling it writes
 * nothing and reads nothing back.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The latest topic of a group, as nested in group data.
 */
public class LastTopic implements Parcelable {


    public LastTopic() {
    }

    /**
     * Reads nothing, which keeps it in step with writeToParcel and leaves the Parcel position
     * unchanged for whatever an enclosing object reads next.
     */
    protected LastTopic(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LastTopic> CREATOR = new Creator<LastTopic>() {
        @Override
        public LastTopic createFromParcel(Parcel in) {
            return new LastTopic(in);
        }

        @Override
        public LastTopic[] newArray(int size) {
            return new LastTopic[size];
        }
    };
}
