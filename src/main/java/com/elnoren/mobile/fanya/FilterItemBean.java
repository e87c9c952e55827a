/*
 * One selectable option in a filter list. It carries a display name, three int codes for active,
 * filter and time type, a course id and a checked flag. It is Parcelable so it can travel inside
 * FilterLabelBean lists or Intents.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterItemBean implements Parcelable {
    private String name;
    private int activeType;
    private int filterType;
    /**
     * Callers toggle this flag, and it is parcelled, so a restored list keeps its selections.
     */
    private boolean isChecked;
    private String courseId;
    private int timeType;

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Fields start as null, 0 and false until set.
     */
    public FilterItemBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the field declaration order, with timeType coming before
        // courseId; the Parcel constructor reads in exactly this order, so both must change
        // together.
        dest.writeString(this.name);
        dest.writeInt(this.activeType);
        dest.writeInt(this.filterType);
        dest.writeInt(this.timeType);
        dest.writeString(this.courseId);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    protected FilterItemBean(Parcel in) {
        this.name = in.readString();
        this.activeType = in.readInt();
        this.filterType = in.readInt();
        this.timeType = in.readInt();
        this.courseId = in.readString();
        // Any nonzero byte restores true; writeToParcel only ever writes 1 or 0.
        this.isChecked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FilterItemBean> CREATOR = new Parcelable.Creator<FilterItemBean>() {
        @Override
        public FilterItemBean[] newArray(int size) {
            return new FilterItemBean[size];
        }


        @Override
        public FilterItemBean createFromParcel(Parcel source) {
            return new FilterItemBean(source);
        }
    };
}
