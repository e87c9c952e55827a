/*
 * Holds a video's title, series id, download flag, image URL, creator and item URL, and carries
 * them between Android components as a Parcelable. writeToParcel and the Parcel constructor handle
 * the same six fields in the same order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频实体类
 */
public class ResVideo implements Parcelable {
    private String title;
    private String seriesid;
    private int candownload;
    private String imgUrl;
    private String creator;
    private String videoItemUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public void setCandownload(int candownload) {
        this.candownload = candownload;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getTitle() {
        return title;
    }

    public String getSeriesid() {
        return seriesid;
    }

    public int getCandownload() {
        return candownload;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getCreator() {
        return creator;
    }

    public String getVideoItemUrl() {
        return videoItemUrl;
    }

    public void setVideoItemUrl(String videoItemUrl) {
        this.videoItemUrl = videoItemUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six fields in a fixed order that the Parcel constructor reads back; adding or
     * reordering a field means changing both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.seriesid);
        dest.writeInt(this.candownload);
        dest.writeString(this.imgUrl);
        dest.writeString(this.creator);
        dest.writeString(this.videoItemUrl);
    }

    public ResVideo() {
    }

    /**
     * Must read in exactly the writeToParcel order, because a Parcel stores no field names and a
     * mismatch would put values into the wrong fields.
     */
    protected ResVideo(Parcel in) {
        this.title = in.readString();
        this.seriesid = in.readString();
        this.candownload = in.readInt();
        this.imgUrl = in.readString();
        this.creator = in.readString();
        this.videoItemUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild ResVideo objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ResVideo> CREATOR = new Parcelable.Creator<ResVideo>() {
        @Override
        public ResVideo createFromParcel(Parcel source) {
            return new ResVideo(source);
        }

        @Override
        public ResVideo[] newArray(int size) {
            return new ResVideo[size];
        }
    };
}
