package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One launch advertisement of the doodle data: its images, the page it links to, how long it
 * shows (milliseconds) and when it expires (milliseconds since the epoch).
 */
public class Ad implements Parcelable {

    private String title;
    private List<String> imgs;
    private String link;
    private int duration;
    private long expire;

    public Ad() {
    }

    protected Ad(Parcel in) {
        title = in.readString();
        imgs = new ArrayList<String>();
        in.readStringList(imgs);
        link = in.readString();
        duration = in.readInt();
        expire = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeStringList(imgs);
        out.writeString(link);
        out.writeInt(duration);
        out.writeLong(expire);
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getLink() {
        return link;
    }

    public int getDuration() {
        return duration;
    }

    public long getExpire() {
        return expire;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
