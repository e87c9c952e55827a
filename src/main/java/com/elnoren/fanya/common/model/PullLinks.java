/*
 * Holds the flv, rtmp and original pull URLs of a live stream and is parceled as the nested
 * pullUrl inside MoocLiveParams. The three strings are written and read in that order, so the
 * Parcel constructor must stay aligned with writeToParcel; null URLs survive the round trip as
 * null.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PullLinks implements Parcelable {
    private String flvPullUrl;
    private String rtmpPullUrl;
    private String originalPullUrl;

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

    public PullLinks() {
    }

    protected PullLinks(Parcel in) {
        flvPullUrl = in.readString();
        rtmpPullUrl = in.readString();
        originalPullUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(flvPullUrl);
        dest.writeString(rtmpPullUrl);
        dest.writeString(originalPullUrl);
    }

    /**
     * MoocLiveParams reaches this CREATOR through PullLinks' class loader when reading its pullUrl
     * field.
     */
    public static final Creator<PullLinks> CREATOR = new Creator<PullLinks>() {
        @Override
        public PullLinks createFromParcel(Parcel source) {
            return new PullLinks(source);
        }

        @Override
        public PullLinks[] newArray(int size) {
            return new PullLinks[size];
        }
    };
}
