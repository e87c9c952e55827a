/*
 * Parcelable pairing of one StudentMissionGroup with its StudentMission list, written and rebuilt
 * field by field through an Android Parcel.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StudentMissionData implements Parcelable {

    private StudentMissionGroup group;
    private List<StudentMission> childList;

    public StudentMissionGroup getGroup() {
        return group;
    }

    public void setGroup(StudentMissionGroup group) {
        this.group = group;
    }

    public List<StudentMission> getChildList() {
        return childList;
    }

    public void setChildList(List<StudentMission> childList) {
        this.childList = childList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor, group first and then the list; changing
        // one side alone misreads the stream.
        dest.writeParcelable(this.group, flags);
        // writeTypedList records a null list and createTypedArrayList reads it back as null, so
        // null survives the round trip.
        dest.writeTypedList(this.childList);
    }

    public StudentMissionData() {
    }

    protected StudentMissionData(Parcel in) {
        // The group's class loader lets readParcelable find the StudentMissionGroup creator.
        this.group = in.readParcelable(StudentMissionGroup.class.getClassLoader());
        this.childList = in.createTypedArrayList(StudentMission.CREATOR);
    }

    public static final Parcelable.Creator<StudentMissionData> CREATOR = new Parcelable.Creator<StudentMissionData>() {
        @Override
        public StudentMissionData createFromParcel(Parcel source) {
            return new StudentMissionData(source);
        }

        @Override
        public StudentMissionData[] newArray(int size) {
            return new StudentMissionData[size];
        }
    };
}
