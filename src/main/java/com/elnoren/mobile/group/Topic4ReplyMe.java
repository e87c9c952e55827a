/*
 * Holds the id and title of the topic a reply-to-me item points at, and can be passed between
 * Android components as a Parcel. It exposes only getters.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The topic a reply-to-me item refers to.
 */
public class Topic4ReplyMe implements Parcelable {

    private int id;
    private String title;

    public Topic4ReplyMe() {
    }

    /**
     * Within this class, only this constructor assigns id and title. The read order (int, then
     * string) must stay the same as writeToParcel, or the title would be read from the wrong
     * position.
     */
    protected Topic4ReplyMe(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }

    public static final Creator<Topic4ReplyMe> CREATOR = new Creator<Topic4ReplyMe>() {
        @Override
        public Topic4ReplyMe createFromParcel(Parcel in) {
            return new Topic4ReplyMe(in);
        }

        @Override
        public Topic4ReplyMe[] newArray(int size) {
            return new Topic4ReplyMe[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
