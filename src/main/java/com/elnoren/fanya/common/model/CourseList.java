package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course a forwarded class belongs to (ForwardSetting.course); it travels with the setting through a Parcel.
 * Its callers only pass it along, so it carries no fields of its own yet.
 */
public class CourseList implements Parcelable {

    public CourseList() {
    }

    protected CourseList(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CourseList> CREATOR = new Creator<CourseList>() {
        @Override
        public CourseList createFromParcel(Parcel source) {
            return new CourseList(source);
        }

        @Override
        public CourseList[] newArray(int size) {
            return new CourseList[size];
        }
    };
}
