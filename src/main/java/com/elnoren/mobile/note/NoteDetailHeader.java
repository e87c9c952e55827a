/*
 * Holds one int, number, and carries it through a Parcel as a single int, which the Parcel
 * constructor reads back.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteDetailHeader implements Parcelable {
    public static final Creator<NoteDetailHeader> CREATOR = new Creator<NoteDetailHeader>() {
        @Override
        public NoteDetailHeader createFromParcel(Parcel in) {
            return new NoteDetailHeader(in);
        }

        @Override
        public NoteDetailHeader[] newArray(int size) {
            return new NoteDetailHeader[size];
        }
    };

    private int number;

    /**
     * Leaves number at 0.
     */
    public NoteDetailHeader() {
    }

    public NoteDetailHeader(int number) {
        this.number = number;
    }

    public NoteDetailHeader(Parcel in) {
        number = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This is the only field written; the Parcel constructor reads exactly this one int, so
        // the two must change together.
        parcel.writeInt(number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
