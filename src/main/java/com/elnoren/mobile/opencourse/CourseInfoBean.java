package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course a web page hands over to be forwarded (parsed with Gson from the page's JSON): its name,
 * cover image, teacher's name and the page address to join it, the same details the course
 * attachment card (type 21) shows.
 */
public class CourseInfoBean implements Parcelable {

    private String name;
    private String imageurl;
    private String uname;
    private String surl;

    public CourseInfoBean() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected CourseInfoBean(Parcel in) {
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

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseInfoBean> CREATOR = new Creator<CourseInfoBean>() {
        @Override
        public CourseInfoBean createFromParcel(Parcel in) {
            return new CourseInfoBean(in);
        }

        @Override
        public CourseInfoBean[] newArray(int size) {
            return new CourseInfoBean[size];
        }
    };
}
