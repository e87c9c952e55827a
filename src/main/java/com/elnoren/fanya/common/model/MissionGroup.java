package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group heading in a course's mission list (MissionListData, CourseItem); it travels with its missions through a Parcel.
 * Its callers only pass it along, so it carries no fields of its own yet.
 */
public class MissionGroup implements Parcelable {

    public MissionGroup() {
    }

    protected MissionGroup(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MissionGroup> CREATOR = new Creator<MissionGroup>() {
        @Override
        public MissionGroup createFromParcel(Parcel source) {
            return new MissionGroup(source);
        }

        @Override
        public MissionGroup[] newArray(int size) {
            return new MissionGroup[size];
        }
    };
}
