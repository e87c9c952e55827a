/*
 * Wraps a list of ChatLiveInfo2 with a separate size value so the pair can travel in a Parcel,
 * each element being written by its own writeToParcel and rebuilt through ChatLiveInfo2.CREATOR.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChatLiveList implements Parcelable {

    public static final Creator<ChatLiveList> CREATOR = new Creator<ChatLiveList>() {
        public ChatLiveList createFromParcel(Parcel in) {
            return new ChatLiveList(in);
        }

        public ChatLiveList[] newArray(int size) {
            return new ChatLiveList[size];
        }
    };
    private ArrayList<ChatLiveInfo2> liveList;
    /**
     * Stored and parceled independently of liveList; nothing here keeps it equal to the list's
     * length.
     */
    private int size;

    public ArrayList<ChatLiveInfo2> getLiveList() {
        return liveList;
    }

    public void setLiveList(ArrayList<ChatLiveInfo2> liveList) {
        this.liveList = liveList;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.liveList);
        dest.writeInt(this.size);
    }

    public ChatLiveList() {
    }

    protected ChatLiveList(Parcel in) {
        // Read-side pair of writeTypedList: a null list comes back null, and it is read before
        // size because it was written first.
        this.liveList = in.createTypedArrayList(ChatLiveInfo2.CREATOR);
        this.size = in.readInt();
    }


}
