/*
 * Carries a course teacher's id and name between Android components as a Parcelable. The
 * no-argument constructor leaves both fields null, while the Parcel constructor, reached through
 * CREATOR, rebuilds an instance from what writeToParcel wrote.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A teacher of a course, as shown in the course's teacher team.
 */
public class CourseTeacher implements Parcelable {

    private String personId;
    private String personName;

    public String getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public CourseTeacher() {
    }

    protected CourseTeacher(Parcel in) {
        this.personId = in.readString();
        this.personName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, id before name, or
        // the two fields swap.
        dest.writeString(this.personId);
        dest.writeString(this.personName);
    }

    public static final Creator<CourseTeacher> CREATOR = new Creator<CourseTeacher>() {
        @Override
        public CourseTeacher createFromParcel(Parcel source) {
            return new CourseTeacher(source);
        }

        @Override
        public CourseTeacher[] newArray(int size) {
            return new CourseTeacher[size];
        }
    };
}
