/*
 * Lets a red packet's id and title travel inside an Intent or Bundle by writing both strings to a
 * Parcel and reading them back through CREATOR.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Red packet card carried by an attachment: the packet's id and the title shown on the card.
 */
public class AttRedPacket implements Parcelable {
    private String id;
    private String title;

    public AttRedPacket() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them; a new field has to be added
     * at the same position in both places.
     */
    protected AttRedPacket(Parcel in) {
        id = in.readString();
        title = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, id and then title, must match the Parcel constructor.
        dest.writeString(id);
        dest.writeString(title);
    }

    public static final Creator<AttRedPacket> CREATOR = new Creator<AttRedPacket>() {
        @Override
        public AttRedPacket createFromParcel(Parcel in) {
            return new AttRedPacket(in);
        }

        @Override
        public AttRedPacket[] newArray(int size) {
            return new AttRedPacket[size];
        }
    };
}
