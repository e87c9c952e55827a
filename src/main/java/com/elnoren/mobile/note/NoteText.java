package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A run of plain text between the images of a note's content (see ContentItems); the editor
 * copies what the user typed back into it.
 */
public class NoteText implements Parcelable {

    private String text;

    public NoteText(String text) {
        this.text = text;
    }

    protected NoteText(Parcel in) {
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public static final Creator<NoteText> CREATOR = new Creator<NoteText>() {
        public NoteText createFromParcel(Parcel in) {
            return new NoteText(in);
        }

        public NoteText[] newArray(int size) {
            return new NoteText[size];
        }
    };
}
