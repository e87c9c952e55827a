/*
 * Holds only the group id of a reply-to-me item and moves it through a Parcel as a single string,
 * written and read back in that one slot.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The group a reply-to-me item belongs to.
 */
public class Circle4ReplyMe implements Parcelable {

    /**
     * May be null, because writeString and readString carry a null through unchanged.
     */
    private String id;

    public Circle4ReplyMe() {
    }

    protected Circle4ReplyMe(Parcel in) {
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<Circle4ReplyMe> CREATOR = new Creator<Circle4ReplyMe>() {
        @Override
        public Circle4ReplyMe createFromParcel(Parcel in) {
            return new Circle4ReplyMe(in);
        }

        @Override
        public Circle4ReplyMe[] newArray(int size) {
            return new Circle4ReplyMe[size];
        }
    };

    public String getId() {
        return id;
    }
}
