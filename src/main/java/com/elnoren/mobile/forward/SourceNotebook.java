package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One destination notebook of a forward: the notebook cid and the uuid that marks this forward in
 * it (sent as an entry of "source_circles").
 */
public class SourceNotebook implements Parcelable {

    private String notebookCid;
    private String uuid;

    public SourceNotebook() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected SourceNotebook(Parcel in) {
        notebookCid = in.readString();
        uuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notebookCid);
        dest.writeString(uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public static final Creator<SourceNotebook> CREATOR = new Creator<SourceNotebook>() {
        @Override
        public SourceNotebook createFromParcel(Parcel in) {
            return new SourceNotebook(in);
        }

        @Override
        public SourceNotebook[] newArray(int size) {
            return new SourceNotebook[size];
        }
    };
}
