/*
 * Holds the note fields of a reminder attachment and carries them between Android components as a
 * Parcelable. The parcel constructor has to read the fields in exactly the order writeToParcel
 * writes them: title, text, image list, creator name.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Note payload of a reminder attachment (the "att_note" object): title, plain text, image
 * addresses and the author's name, as the reminder lists and detail screens show them.
 */
public class AttNote implements Parcelable {

    private String title;
    private String contentTxt;
    private List<String> images;
    private String creatorName;

    public AttNote() {
    }

    /**
     * Reordering either this or writeToParcel would shift every later field into the wrong slot.
     */
    protected AttNote(Parcel in) {
        title = in.readString();
        contentTxt = in.readString();
        // Pairs with writeStringList, so a null list that was written comes back as null.
        images = in.createStringArrayList();
        creatorName = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getContentTxt() {
        return contentTxt;
    }

    public List<String> getImages() {
        return images;
    }

    public String getCreatorName() {
        return creatorName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(contentTxt);
        dest.writeStringList(images);
        dest.writeString(creatorName);
    }

    /**
     * The Parcelable mechanism looks up this static field to rebuild instances, and newArray
     * supplies typed arrays when instances are parcelled as arrays.
     */
    public static final Creator<AttNote> CREATOR = new Creator<AttNote>() {
        public AttNote createFromParcel(Parcel in) {
            return new AttNote(in);
        }

        public AttNote[] newArray(int size) {
            return new AttNote[size];
        }
    };
}
