package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The group (circle) a topic or reply belongs to, as nested in topic and reply data.
 */
public class Circle implements Parcelable {


    public Circle() {
    }

    protected Circle(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Circle> CREATOR = new Creator<Circle>() {
        @Override
        public Circle createFromParcel(Parcel in) {
            return new Circle(in);
        }

        @Override
        public Circle[] newArray(int size) {
            return new Circle[size];
        }
    };
}
