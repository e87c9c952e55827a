package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * One @-mentioned person of a topic, reply or chat message: uid, name and puid are sent to the
 * server; the display name is the "@name " text shown in the content, and the start/end ranges
 * of that text are only kept in memory while editing.
 */
public class AtToInfo implements Parcelable {

    private String uid;
    private String name;
    private String puid;
    private String displayName;
    private transient SparseIntArray startAndEndPosition = new SparseIntArray();

    public AtToInfo(String uid, String name, String puid) {
        this.uid = uid;
        this.name = name;
        this.puid = puid;
        this.displayName = "@" + name + " ";
    }

    protected AtToInfo(Parcel in) {
        uid = in.readString();
        name = in.readString();
        puid = in.readString();
        displayName = in.readString();
    }

    public String getName() {
        return name;
    }

    /**
     * Data parsed from the server may carry no display name; the "@name " form is used then.
     */
    public String getDisplayName() {
        if (displayName == null) {
            displayName = "@" + name + " ";
        }
        return displayName;
    }

    /**
     * The display name split at each "@"; index 0 is the text before the first "@".
     */
    public String[] getDisplayNames() {
        return getDisplayName().split("@");
    }

    public SparseIntArray getStartAndEndPosition() {
        if (startAndEndPosition == null) {
            startAndEndPosition = new SparseIntArray();
        }
        return startAndEndPosition;
    }

    public void setStartAndEndPosition(SparseIntArray startAndEndPosition) {
        this.startAndEndPosition = startAndEndPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(puid);
        dest.writeString(displayName);
    }

    public static final Creator<AtToInfo> CREATOR = new Creator<AtToInfo>() {
        @Override
        public AtToInfo createFromParcel(Parcel in) {
            return new AtToInfo(in);
        }

        @Override
        public AtToInfo[] newArray(int size) {
            return new AtToInfo[size];
        }
    };
}
