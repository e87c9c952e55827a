/*
 * Carries two int codes and a list of SourceCircle entries between components through Android's
 * Parcel. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them: type, then source_type, then the typed list.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DestinationInfo4Group implements Parcelable {

    private int type;
    private int source_type;
    private List<SourceCircle> source_circles;

    public DestinationInfo4Group() {
    }

    protected DestinationInfo4Group(Parcel in) {
        type = in.readInt();
        source_type = in.readInt();
        // A null list is written as a -1 length marker and read back as null, so an unset list
        // comes back as null rather than empty.
        source_circles = in.createTypedArrayList(SourceCircle.CREATOR);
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

    public List<SourceCircle> getSource_circles() {
        return source_circles;
    }

    public void setSource_circles(List<SourceCircle> source_circles) {
        this.source_circles = source_circles;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    public static final Parcelable.Creator<DestinationInfo4Group> CREATOR = new Parcelable.Creator<DestinationInfo4Group>() {
        @Override
        public DestinationInfo4Group createFromParcel(Parcel in) {
            return new DestinationInfo4Group(in);
        }

        @Override
        public DestinationInfo4Group[] newArray(int size) {
            return new DestinationInfo4Group[size];
        }
    };
}
