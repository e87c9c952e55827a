/*
 * Describes one entry of a course management list: an int type taken from the COURSE_* constants,
 * an optional CourseTeacher and an empty flag. It is Parcelable, writing and reading the teacher,
 * the type and the flag in the same order.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseManageItem implements Parcelable{
    /**
     * The type codes run consecutively from 0x4600 to 0x4606; nothing here checks that type holds
     * one of them.
     */
    public static final int COURSE_DETAIL = 0x4600;
    public static final int COURSE_INTRODUCTION = 0x4601;
    public static final int COURSE_TEACHER_TEAM = 0x4602;
    public static final int COURSE_ASSISTANT_TEAM = 0x4603;
    public static final int COURSE_DELETE = 0x4604;
    public static final int COURSE_TEACHER_ITEM = 0x4605;
    public static final int COURSE_CHAPTER_SERIAL_NUMBER= 0x4606;
    private CourseTeacher courseTeacher;
    private int type;
    private boolean isEmpty;

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }



    public CourseTeacher getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(CourseTeacher courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    public CourseManageItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the teacher's class name along with its data, so a null teacher
        // comes back as null.
        dest.writeParcelable(this.courseTeacher, flags);
        dest.writeInt(this.type);
        dest.writeByte(this.isEmpty ? (byte) 1 : (byte) 0);
    }

    protected CourseManageItem(Parcel in) {
        this.courseTeacher = in.readParcelable(CourseTeacher.class.getClassLoader());
        this.type = in.readInt();
        // The boolean travels as a byte; writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        this.isEmpty = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CourseManageItem> CREATOR = new Parcelable.Creator<CourseManageItem>() {
        @Override
        public CourseManageItem[] newArray(int size) {
            return new CourseManageItem[size];
        }


        @Override
        public CourseManageItem createFromParcel(Parcel source) {
            return new CourseManageItem(source);
        }
    };
}
