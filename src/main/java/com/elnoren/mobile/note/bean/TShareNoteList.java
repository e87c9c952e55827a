/*
 * Extends the TList of NoteInfo with a list of shared notebook folders and makes the object
 * Parcelable. Only folderList is written to and read from the Parcel, so an object rebuilt by
 * CREATOR carries the folders and nothing from the TList superclass.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.gartetor.to.TList;

import java.util.List;

public class TShareNoteList extends TList<NoteInfo> implements Parcelable {

    private List<ShareNoteBook> folderList;

    public List<ShareNoteBook> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<ShareNoteBook> folderList) {
        this.folderList = folderList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.folderList);
    }

    public TShareNoteList() {
    }

    protected TShareNoteList(Parcel in) {
        // Uses ShareNoteBook.CREATOR to rebuild each folder. A folderList that was null when
        // written comes back null.
        this.folderList = in.createTypedArrayList(ShareNoteBook.CREATOR);
    }

    public static final Parcelable.Creator<TShareNoteList> CREATOR = new Parcelable.Creator<TShareNoteList>() {
        @Override
        public TShareNoteList createFromParcel(Parcel source) {
            return new TShareNoteList(source);
        }

        @Override
        public TShareNoteList[] newArray(int size) {
            return new TShareNoteList[size];
        }
    };
}
