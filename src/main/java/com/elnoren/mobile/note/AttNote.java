/*
 * Parcelable holder for a note attachment's data, built empty or read back from a Parcel.
 * writeToParcel and the Parcel constructor move the same seven fields in the same order. Only
 * contentTxt can be changed after creation.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Note payload of an attachment ("att_note"): the note's cid and notebook, its title, plain text,
 * image addresses and author, enough to show a card and to open the note.
 */
public class AttNote implements Parcelable {

    private String cid;
    private String noteBookCid;
    private String noteBookName;
    private String title;
    private String contentTxt;
    private List<String> images;
    private String creatorName;

    public AttNote() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so reordering either side would shift values into the wrong fields.
     */
    protected AttNote(Parcel in) {
        cid = in.readString();
        noteBookCid = in.readString();
        noteBookName = in.readString();
        title = in.readString();
        contentTxt = in.readString();
        // Paired with writeStringList: a null list is written as length -1 and read back as null,
        // not as an empty list.
        images = in.createStringArrayList();
        creatorName = in.readString();
    }

    public String getCid() {
        return cid;
    }

    public String getNoteBookCid() {
        return noteBookCid;
    }

    public String getNoteBookName() {
        return noteBookName;
    }

    public String getTitle() {
        return title;
    }

    public String getContentTxt() {
        return contentTxt;
    }

    public void setContentTxt(String contentTxt) {
        this.contentTxt = contentTxt;
    }

    public List<String> getImages() {
        return images;
    }

    public String getCreatorName() {
        return creatorName;
    }

    @Override
    public int describeContents() {
        // 0, because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(noteBookCid);
        dest.writeString(noteBookName);
        dest.writeString(title);
        dest.writeString(contentTxt);
        dest.writeStringList(images);
        dest.writeString(creatorName);
    }

    /**
     * Android finds this through reflection, so it must stay public, static and final and be named
     * CREATOR.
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
