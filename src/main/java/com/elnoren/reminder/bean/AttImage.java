/*
 * Holds one image attached to a reminder: its row id, the owning reminder id, a position and two
 * URL strings, matching the columns ImageAttDao reads and writes. It moves between Android
 * components as a Parcelable. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttImage implements Parcelable {
    private int imageId;//primary key

    private int reminderId;//外键

    private int position;

    private String localUrl;

    private String romoteUrl;

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    /**
     * Exposes imageId under the name getId; there is no getImageId accessor, and setId writes the
     * same field.
     */
    public int getId() {
        return imageId;
    }

    public void setId(int id) {
        this.imageId = id;
    }

    public AttImage(int imageId, int reminderId,int position, String localUrl, String romoteUrl) {
        this.imageId = imageId;
        this.reminderId = reminderId;
        this.position = position;
        this.localUrl = localUrl;
        this.romoteUrl = romoteUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRomoteUrl() {
        return romoteUrl;
    }

    public void setRomoteUrl(String romoteUrl) {
        this.romoteUrl = romoteUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads three ints and then two strings, in exactly the order writeToParcel writes them.
     * Reordering one side without the other shifts every later field.
     */
    public AttImage(Parcel in) {
        imageId = in.readInt();
        reminderId = in.readInt();
        position = in.readInt();
        localUrl = in.readString();
        romoteUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imageId);
        dest.writeInt(reminderId);
        dest.writeInt(position);
        dest.writeString(localUrl);
        dest.writeString(romoteUrl);
    }
    /**
     * The framework uses this to rebuild instances from a Parcel through the Parcel constructor,
     * and to allocate typed arrays.
     */
    public static final Creator<AttImage> CREATOR = new Creator<AttImage>() {
        public AttImage createFromParcel(Parcel in) {
            return new AttImage(in);
        }

        public AttImage[] newArray(int size) {
            return new AttImage[size];
        }
    };

}
