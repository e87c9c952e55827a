/*
 * Parcelable pair of video address strings, one for an mp4 source and one for an m3u8 stream, with
 * plain getters and setters. writeToParcel and the parcel constructor must keep the same two-field
 * order, mp4 first.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplayUrl implements Parcelable {
    private String mp4Url;
    private String m3u8Url;

    public ReplayUrl(){}

    /**
     * writeString and readString carry null through, so either address may be unset when
     * parcelled.
     */
    protected ReplayUrl(Parcel in) {
        this.mp4Url = in.readString();
        this.m3u8Url = in.readString();
    }


    public static final Creator<ReplayUrl> CREATOR = new Creator<ReplayUrl>() {
        @Override
        public ReplayUrl createFromParcel(Parcel in) {
            return new ReplayUrl(in);
        }

        @Override
        public ReplayUrl[] newArray(int size) {
            return new ReplayUrl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mp4Url);
        dest.writeString(this.m3u8Url);
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }
}
