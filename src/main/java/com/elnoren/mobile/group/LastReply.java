/*
 * Carries the latest reply of a topic or note, with the replier's name, the text and a long time
 * value, and can be passed between Android components as a Parcel. writeToParcel and the Parcel
 * constructor handle the three fields in the same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The latest reply of a topic or note: who replied, what and when.
 */
public class LastReply implements Parcelable {

    private String name;
    private String content;
    private long time;

    public LastReply() {
    }

    /**
     * The read order here must match writeToParcel exactly (string, string, long); swapping either
     * side alone would shift every later value.
     */
    protected LastReply(Parcel in) {
        name = in.readString();
        content = in.readString();
        time = in.readLong();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(content);
        dest.writeLong(time);
    }

    /**
     * Android uses this to rebuild instances and arrays when the object is unparceled from an
     * Intent or Bundle.
     */
    public static final Creator<LastReply> CREATOR = new Creator<LastReply>() {
        @Override
        public LastReply createFromParcel(Parcel in) {
            return new LastReply(in);
        }

        @Override
        public LastReply[] newArray(int size) {
            return new LastReply[size];
        }
    };
}
