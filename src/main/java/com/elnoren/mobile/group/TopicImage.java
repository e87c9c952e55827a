package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of a topic, reply or note: the original address with its size and the thumbnail
 * (litimg) with its size. Subclasses write these fields first and then their own. Serializable
 * too: NoteAlbumGalleryActivity takes and gives back a note's pictures as a Serializable list.
 */
public class TopicImage implements Parcelable, java.io.Serializable {

    private String imgUrl;
    private int width;
    private int height;
    private String litimg;
    private int litWidth;
    private int litHeight;

    public TopicImage() {
    }

    protected TopicImage(Parcel in) {
        imgUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        litimg = in.readString();
        litWidth = in.readInt();
        litHeight = in.readInt();
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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

    public String getLitimg() {
        return litimg;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public int getLitWidth() {
        return litWidth;
    }

    public void setLitWidth(int litWidth) {
        this.litWidth = litWidth;
    }

    public int getLitHeight() {
        return litHeight;
    }

    public void setLitHeight(int litHeight) {
        this.litHeight = litHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(litimg);
        dest.writeInt(litWidth);
        dest.writeInt(litHeight);
    }

    public static final Creator<TopicImage> CREATOR = new Creator<TopicImage>() {
        @Override
        public TopicImage createFromParcel(Parcel in) {
            return new TopicImage(in);
        }

        @Override
        public TopicImage[] newArray(int size) {
            return new TopicImage[size];
        }
    };
}
