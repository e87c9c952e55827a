/*
 * Extends TopicImage with note-specific fields: a code, a position, a local file path and time,
 * and an original-upload flag. Equality and hashing use only code, and the parcel form appends
 * these fields after the parent's data.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;

import com.elnoren.mobile.group.TopicImage;

public class NoteImage extends TopicImage {
    private String code;
    private int position;
    private String localPath;
    private boolean isUploadOriginal;
    private long localFileTime;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String toString() {
        return getString();
    }

    public String getString() {
        // Wraps code between a fixed prefix string and a closing character, and toString returns
        // the same text. A null code puts the text null between them.
        return "\uff08\u2116\u2642\u25ce\u251f\u03be\u03c8\u253d" + code + "\uff09";
    }

    public boolean isUploadOriginal() {
        return isUploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        isUploadOriginal = uploadOriginal;
    }

    public NoteImage() {
    }

    /**
     * Reads after super(in) in the same order writeToParcel writes: position, code, localPath, the
     * flag as a byte, then localFileTime.
     */
    protected NoteImage(Parcel in) {
        super(in);
        position = in.readInt();
        code = in.readString();
        localPath = in.readString();
        isUploadOriginal = in.readByte() != 0;
        localFileTime = in.readLong();
    }

    public static final Creator<NoteImage> CREATOR = new Creator<NoteImage>() {
        @Override
        public NoteImage createFromParcel(Parcel source) {
            return new NoteImage(source);
        }

        @Override
        public NoteImage[] newArray(int size) {
            return new NoteImage[size];
        }
    };

    public long getLocalFileTime() {
        return localFileTime;
    }

    public void setLocalFileTime(long localFileTime) {
        this.localFileTime = localFileTime;
    }

    @Override
    public boolean equals(Object o) {
        // Two images are equal when their codes are equal or both null, whatever their position or
        // local path. hashCode agrees, giving 0 for a null code.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteImage noteImage = (NoteImage) o;

        return code != null ? code.equals(noteImage.code) : noteImage.code == null;
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.position);
        dest.writeString(this.code);
        dest.writeString(this.localPath);
        // The boolean goes out as 1 or 0 because it is written as a byte.
        dest.writeByte(this.isUploadOriginal ? (byte) 1 : (byte) 0);
        dest.writeLong(this.localFileTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
