/*
 * Holds two int codes and a list of SourceNotebook entries, kept in the field named
 * source_circles, and moves them through a Parcel. The Parcel constructor reads type, source_type
 * and then the typed list, mirroring writeToParcel, so any change to one side must be matched on
 * the other.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DestinationInfo4NoteBook implements Parcelable {

    private int type;
    private int source_type;
    private List<SourceNotebook> source_circles;

    public DestinationInfo4NoteBook() {
    }

    protected DestinationInfo4NoteBook(Parcel in) {
        type = in.readInt();
        source_type = in.readInt();
        // createTypedArrayList rebuilds each element with SourceNotebook.CREATOR; a list written
        // as null comes back as null, not as an empty list.
        source_circles = in.createTypedArrayList(SourceNotebook.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(source_type);
        dest.writeTypedList(source_circles);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public List<SourceNotebook> getSource_circles() {
        return source_circles;
    }

    public void setSource_circles(List<SourceNotebook> source_circles) {
        this.source_circles = source_circles;
    }

    @Override
    public int describeContents() {
        // Nothing in this object needs special marshalling, so the contents flag is 0.
        return 0;
    }

    public static final Parcelable.Creator<DestinationInfo4NoteBook> CREATOR = new Parcelable.Creator<DestinationInfo4NoteBook>() {
        @Override
        public DestinationInfo4NoteBook createFromParcel(Parcel in) {
            return new DestinationInfo4NoteBook(in);
        }

        @Override
        public DestinationInfo4NoteBook[] newArray(int size) {
            return new DestinationInfo4NoteBook[size];
        }
    };
}
