/*
 * Holds a group's topic folder as an int id and a name, with getters and setters. It can be passed
 * between Android components as a Parcel, and the constructor reads the two fields in the order
 * writeToParcel writes them.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic folder of a group.
 */
public class TopicFolder implements Parcelable {

    private int id;
    private String name;

    public TopicFolder() {
    }

    /**
     * The order (int id, then string name) must match writeToParcel; if one side changes alone,
     * the name is read from the bytes of the id.
     */
    protected TopicFolder(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field has to be added here and in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel in) {
            return new TopicFolder(in);
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };
}
