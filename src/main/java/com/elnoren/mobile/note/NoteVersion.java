/*
 * Holds a note's cid, a version number and a deleted flag, and passes them through a Parcel.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteVersion implements Parcelable {
    private int version;
    private String noteCid;
    /**
     * Kept as an int and parceled as one; values pass through unchanged.
     */
    private int deleted;

    /**
     * Leaves version and deleted at 0 and noteCid null.
     */
    public NoteVersion() {
    }

    public NoteVersion(Parcel in) {
        // Reads noteCid first, then version and deleted, matching writeToParcel. This differs from
        // the field declaration order, so keep both methods in step when adding fields.
        this.noteCid = in.readString();
        this.version = in.readInt();
        this.deleted = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(noteCid);
        parcel.writeInt(version);
        parcel.writeInt(deleted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoteVersion> CREATOR = new Creator<NoteVersion>() {
        @Override
        public NoteVersion createFromParcel(Parcel in) {
            return new NoteVersion(in);
        }

        @Override
        public NoteVersion[] newArray(int size) {
            return new NoteVersion[size];
        }
    };

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
