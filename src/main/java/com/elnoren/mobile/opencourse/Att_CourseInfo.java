/*
 * Carries a course's four strings across a Parcel: writeToParcel writes name, imageurl, uname and
 * surl in that order, and the Parcel constructor, reached through CREATOR, reads them back in the
 * same order.
 */
package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course carried by a course attachment (type 21, Attachment.getAtt_lesson): the course name,
 * its cover image, the teacher's name and the address of the course page.
 */
public class Att_CourseInfo implements Parcelable {

    private String name;
    private String imageurl;
    private String uname;
    private String surl;

    public Att_CourseInfo() {
    }

    /**
     * Must read in the same order writeToParcel writes; swapping one side only would silently swap
     * the fields, e.g. name with imageurl.
     */
    protected Att_CourseInfo(Parcel in) {
        name = in.readString();
        imageurl = in.readString();
        uname = in.readString();
        surl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(uname);
        dest.writeString(surl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays when unparceling.
     */
    public static final Creator<Att_CourseInfo> CREATOR = new Creator<Att_CourseInfo>() {
        @Override
        public Att_CourseInfo createFromParcel(Parcel in) {
            return new Att_CourseInfo(in);
        }

        @Override
        public Att_CourseInfo[] newArray(int size) {
            return new Att_CourseInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getUname() {
        return uname;
    }

    public String getSurl() {
        return surl;
    }
}
