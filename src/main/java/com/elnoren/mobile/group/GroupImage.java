/*
 * Holds one group logo's address, its thumbnail address and its pixel size, with plain getters and
 * setters. It moves through a Parcel as two strings followed by two ints.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group logo image: the original address with its size and the thumbnail (litimg).
 */
public class GroupImage implements Parcelable {

    private String imgUrl;
    private String litimg;
    /**
     * Both sizes stay 0 when never set or absent from the data, so a 0 here means the size is not
     * known.
     */
    private int width;
    private int height;

    public GroupImage() {
    }

    /**
     * Reads in writeToParcel's order. Swapping width and height on only one side would transpose
     * the image size.
     */
    protected GroupImage(Parcel in) {
        imgUrl = in.readString();
        litimg = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(litimg);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<GroupImage> CREATOR = new Creator<GroupImage>() {
        @Override
        public GroupImage createFromParcel(Parcel in) {
            return new GroupImage(in);
        }

        @Override
        public GroupImage[] newArray(int size) {
            return new GroupImage[size];
        }
    };
}
