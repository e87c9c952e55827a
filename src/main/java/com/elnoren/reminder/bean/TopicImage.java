/*
 * Carries the address of one notice image across a Parcel: writeToParcel writes imgUrl as a single
 * string, and the Parcel constructor, reached through CREATOR, reads it back.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a notice attachment (the "imgs" list of att_notice); only its address is read.
 */
public class TopicImage implements Parcelable {

    private String imgUrl;

    public TopicImage() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, so any field added later must be
     * written and read at the same position in both.
     */
    protected TopicImage(Parcel in) {
        imgUrl = in.readString();
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
    }

    public static final Creator<TopicImage> CREATOR = new Creator<TopicImage>() {
        public TopicImage createFromParcel(Parcel in) {
            return new TopicImage(in);
        }

        public TopicImage[] newArray(int size) {
            return new TopicImage[size];
        }
    };
}
