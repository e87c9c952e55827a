/*
 * Carries a shared notebook's cid and name between Android components as a Parcelable, with the
 * two strings written and read in one fixed order.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notebook in the "folderList" of a shared-notes reply, shown as a folder row above the notes.
 */
public class ShareNoteBook implements Parcelable {

    private String cid;
    private String name;

    public ShareNoteBook() {
    }

    /**
     * Reads cid and then name, the order writeToParcel writes them. Swapping either side would put
     * the name into cid.
     */
    protected ShareNoteBook(Parcel in) {
        cid = in.readString();
        name = in.readString();
    }

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(name);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild the object from a Parcel, so it must
     * stay public, static and final.
     */
    public static final Creator<ShareNoteBook> CREATOR = new Creator<ShareNoteBook>() {
        public ShareNoteBook createFromParcel(Parcel in) {
            return new ShareNoteBook(in);
        }

        public ShareNoteBook[] newArray(int size) {
            return new ShareNoteBook[size];
        }
    };
}
