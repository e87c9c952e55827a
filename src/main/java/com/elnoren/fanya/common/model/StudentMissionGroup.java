package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group heading in a student's mission list (StudentMissionData); it travels with its missions through a Parcel.
 * Its callers only pass it along, so it carries no fields of its own yet.
 */
public class StudentMissionGroup implements Parcelable {

    public StudentMissionGroup() {
    }

    protected StudentMissionGroup(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<StudentMissionGroup> CREATOR = new Creator<StudentMissionGroup>() {
        @Override
        public StudentMissionGroup createFromParcel(Parcel source) {
            return new StudentMissionGroup(source);
        }

        @Override
        public StudentMissionGroup[] newArray(int size) {
            return new StudentMissionGroup[size];
        }
    };
}
