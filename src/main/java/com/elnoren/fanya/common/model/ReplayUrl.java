/*
 * Holds the mp4 and m3u8 replay addresses and is parceled inside MoocLiveParams as its downUrl.
 * writeToParcel puts mp4Url before m3u8Url and the Parcel constructor reads them back in that same
 * order; swapping one side would exchange the two URLs.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 回看地址
 */
public class ReplayUrl implements Parcelable {

    private String mp4Url;
    private String m3u8Url;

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

    public ReplayUrl() {
    }


    protected ReplayUrl(Parcel in) {
        mp4Url = in.readString();
        m3u8Url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mp4Url);
        dest.writeString(m3u8Url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reached by MoocLiveParams through ReplayUrl's class loader.
     */
    public static final Creator<ReplayUrl> CREATOR = new Creator<ReplayUrl>() {
        @Override
        public ReplayUrl createFromParcel(Parcel source) {
            return new ReplayUrl(source);
        }

        @Override
        public ReplayUrl[] newArray(int size) {
            return new ReplayUrl[size];
        }
    };
}
