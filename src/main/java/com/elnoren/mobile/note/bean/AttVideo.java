/*
 * Holds a video attachment's two identifiers, address, title, byte size and play length, and
 * passes them through a Parcel so an Intent or saved state can carry them. There are no setters,
 * so the shown code fills an instance only from a Parcel.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Video attachment of a note ("att_video"): the uploaded file, found on the cloud by its objectId
 * (crc) or objectId2 (cloud object id), with its size in bytes and its play length.
 */
public class AttVideo implements Parcelable {

    private String objectId;
    private String objectId2;
    private String url;
    private String fileTitle;
    private long fileLength;
    private long videoLength;

    public AttVideo() {
    }

    /**
     * Reads the four strings and then the two longs in exactly the order writeToParcel writes
     * them. A change to either method must be made in the other as well, or every later field gets
     * a shifted value.
     */
    protected AttVideo(Parcel in) {
        objectId = in.readString();
        objectId2 = in.readString();
        url = in.readString();
        fileTitle = in.readString();
        fileLength = in.readLong();
        videoLength = in.readLong();
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public String getUrl() {
        return url;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public long getFileLength() {
        return fileLength;
    }

    public long getVideoLength() {
        return videoLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null string is written and read back as null, so an attachment with no second id or url
     * survives the round trip unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(objectId2);
        dest.writeString(url);
        dest.writeString(fileTitle);
        dest.writeLong(fileLength);
        dest.writeLong(videoLength);
    }

    /**
     * Android looks up this public static field by its name to rebuild AttVideo objects and arrays
     * from a Parcel.
     */
    public static final Creator<AttVideo> CREATOR = new Creator<AttVideo>() {
        public AttVideo createFromParcel(Parcel in) {
            return new AttVideo(in);
        }

        public AttVideo[] newArray(int size) {
            return new AttVideo[size];
        }
    };
}
