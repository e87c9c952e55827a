/*
 * Groups the three pull addresses of a live stream, described in its comments as the flv, rtmp and
 * original streams, and is held by LiveParams. Gson fills it from nested JSON by field name. As a
 * Parcelable, its three strings are written and read back in one fixed order.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PullLinks implements Parcelable {
    /**
     * flv流
     */
    private String flvPullUrl;
    /**
     * rtmp流
     */
    private String rtmpPullUrl;
    /**
     * 原始流
     */
    private String originalPullUrl;


    /**
     * Reads the strings in the order writeToParcel writes them. Null strings come back as null.
     */
    protected PullLinks(Parcel in) {
        flvPullUrl = in.readString();
        rtmpPullUrl = in.readString();
        originalPullUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(flvPullUrl);
        dest.writeString(rtmpPullUrl);
        dest.writeString(originalPullUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PullLinks> CREATOR = new Creator<PullLinks>() {
        @Override
        public PullLinks createFromParcel(Parcel in) {
            return new PullLinks(in);
        }

        @Override
        public PullLinks[] newArray(int size) {
            return new PullLinks[size];
        }
    };

    /**
     * Gson uses this no-argument constructor when decoding the pull address object nested inside
     * LiveParams.
     */
    public PullLinks() {
    }

    public String getFlvPullUrl() {
        return flvPullUrl;
    }

    public void setFlvPullUrl(String flvPullUrl) {
        this.flvPullUrl = flvPullUrl;
    }

    public String getRtmpPullUrl() {
        return rtmpPullUrl;
    }

    public void setRtmpPullUrl(String rtmpPullUrl) {
        this.rtmpPullUrl = rtmpPullUrl;
    }

    public String getOriginalPullUrl() {
        return originalPullUrl;
    }

    public void setOriginalPullUrl(String originalPullUrl) {
        this.originalPullUrl = originalPullUrl;
    }
}
