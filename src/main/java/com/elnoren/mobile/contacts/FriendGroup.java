/*
 * Carries a friend group's id and name and passes them through a Parcel as two strings, id first
 * and then name. The Parcel constructor reads them back in that same order, and CREATOR builds
 * instances through it. No equals is defined, so two instances with the same id are different
 * objects to list lookups.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend group offered for picking (FriendGroupPopup); an empty id stands for "no group".
 */
public class FriendGroup implements Parcelable {

    private String id;
    private String name;

    public FriendGroup() {
    }

    protected FriendGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the reads in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<FriendGroup> CREATOR = new Parcelable.Creator<FriendGroup>() {
        @Override
        public FriendGroup createFromParcel(Parcel in) {
            return new FriendGroup(in);
        }

        @Override
        public FriendGroup[] newArray(int size) {
            return new FriendGroup[size];
        }
    };
}
