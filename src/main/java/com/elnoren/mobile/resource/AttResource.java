/*
 * Each of the three fields can be written to a Parcel and rebuilt from one, so the attachment can
 * be passed between components; only content has a getter here.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource attached to a note or topic (a shared resource folder): its cataid, key and content,
 * the folder's JSON.
 */
public class AttResource implements Parcelable {
    private String cataid;
    private String key;
    private String content;

    public AttResource() {
    }

    public String getContent() {
        return content;
    }

    /**
     * Reads cataid, key and content in the same order writeToParcel writes them; changing the
     * order on one side only would mix the fields up after unparceling.
     */
    protected AttResource(Parcel in) {
        this.cataid = in.readString();
        this.key = in.readString();
        this.content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cataid);
        dest.writeString(this.key);
        dest.writeString(this.content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttResource> CREATOR = new Creator<AttResource>() {
        @Override
        public AttResource createFromParcel(Parcel source) {
            return new AttResource(source);
        }

        @Override
        public AttResource[] newArray(int size) {
            return new AttResource[size];
        }
    };
}
