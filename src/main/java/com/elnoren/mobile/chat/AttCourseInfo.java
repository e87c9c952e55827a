/*
 * Carries a course's identifiers, name, image link and teacher field, and moves them through a
 * Parcel as six strings in a fixed order. The fields are public and marked @Expose, so they can be
 * read directly or through the getters. ChatCourseInfo extends the same parcel layout by appending
 * its own fields after these six.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class AttCourseInfo implements Parcelable {
    @Expose
    public String bbsid;
    @Expose
    public String courseid;
    @Expose
    public String classid;
    @Expose
    public String coursename;
    @Expose
    public String imageUrl;
    @Expose
    public String teacherfactor;

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public AttCourseInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings in declaration order. Subclasses call this first and then append
     * their own fields, so reordering here changes the layout ChatCourseInfo relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bbsid);
        dest.writeString(this.courseid);
        dest.writeString(this.classid);
        dest.writeString(this.coursename);
        dest.writeString(this.imageUrl);
        dest.writeString(this.teacherfactor);
    }

    /**
     * Reads the six strings in the same order as writeToParcel. When called through super, it
     * leaves the parcel positioned at the first subclass field.
     */
    protected AttCourseInfo(Parcel in) {
        this.bbsid = in.readString();
        this.courseid = in.readString();
        this.classid = in.readString();
        this.coursename = in.readString();
        this.imageUrl = in.readString();
        this.teacherfactor = in.readString();
    }

    public static final Parcelable.Creator<AttCourseInfo> CREATOR = new Parcelable.Creator<AttCourseInfo>() {
        @Override
        public AttCourseInfo createFromParcel(Parcel source) {
            return new AttCourseInfo(source);
        }

        @Override
        public AttCourseInfo[] newArray(int size) {
            return new AttCourseInfo[size];
        }
    };
}
