/*
 * Holds eight integer permission values for a course and lets them cross Android component
 * boundaries in a Parcel. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. Nothing else ties the two together. The shown
 * code gives no range for the values.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseAuthority implements Parcelable {
    private int homework;
    private int examine;
    private int courseset;
    private int information;
    private int statistics;
    private int notice;
    private int discuss;
    private int knowledge;

    public int getHomework() {
        return homework;
    }

    public void setHomework(int homework) {
        this.homework = homework;
    }

    public int getExamine() {
        return examine;
    }

    public void setExamine(int examine) {
        this.examine = examine;
    }

    public int getCourseset() {
        return courseset;
    }

    public void setCourseset(int courseset) {
        this.courseset = courseset;
    }

    public int getInformation() {
        return information;
    }

    public void setInformation(int information) {
        this.information = information;
    }

    public int getStatistics() {
        return statistics;
    }

    public void setStatistics(int statistics) {
        this.statistics = statistics;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getDiscuss() {
        return discuss;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public int getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(int knowledge) {
        this.knowledge = knowledge;
    }

    /**
     * Needed alongside the Parcel constructor so callers can build an empty instance; every field
     * starts at 0.
     */
    public CourseAuthority() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.homework);
        dest.writeInt(this.examine);
        dest.writeInt(this.courseset);
        dest.writeInt(this.information);
        dest.writeInt(this.statistics);
        dest.writeInt(this.notice);
        dest.writeInt(this.discuss);
        dest.writeInt(this.knowledge);
    }

    protected CourseAuthority(Parcel in) {
        this.homework = in.readInt();
        this.examine = in.readInt();
        this.courseset = in.readInt();
        this.information = in.readInt();
        this.statistics = in.readInt();
        this.notice = in.readInt();
        this.discuss = in.readInt();
        this.knowledge = in.readInt();
    }

    /**
     * Used by the platform to rebuild instances, for example when this object is passed in an
     * Intent extra or a Bundle.
     */
    public static final Parcelable.Creator<CourseAuthority> CREATOR = new Parcelable.Creator<CourseAuthority>() {
        @Override
        public CourseAuthority[] newArray(int size) {
            return new CourseAuthority[size];
        }


        @Override
        public CourseAuthority createFromParcel(Parcel source) {
            return new CourseAuthority(source);
        }
    };
}
