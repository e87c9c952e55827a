/*
 * Relates one file's source url, local path, crc, suffix and object id, and moves these five
 * strings across a Parcel. All fields are Strings written and read in declaration order.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileRelation implements Parcelable {

    /**
     * 源url
     */
    private String url;
    /**
     * 文件的本地路径
     */
    private String localPath;

    private String crc;

    private String suffix;
    /**
     * 文件id
     */
    private String objectid;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    /**
     * Leaves every field null; callers fill them in through the setters.
     */
    public FileRelation(){

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads: url, localPath, crc, suffix,
        // objectid. Because every value is a String, a mismatch between the two sides raises no
        // error and only shows up as values landing in the wrong fields.
        dest.writeString(this.url);
        dest.writeString(this.localPath);
        dest.writeString(this.crc);
        dest.writeString(this.suffix);
        dest.writeString(this.objectid);
    }

    /**
     * Each readString may return null, matching a field that was null at write time.
     */
    protected FileRelation(Parcel in) {
        this.url = in.readString();
        this.localPath = in.readString();
        this.crc = in.readString();
        this.suffix = in.readString();
        this.objectid = in.readString();
    }

    public static final Parcelable.Creator<FileRelation> CREATOR = new Parcelable.Creator<FileRelation>() {
        @Override
        public FileRelation createFromParcel(Parcel source) {
            return new FileRelation(source);
        }

        @Override
        public FileRelation[] newArray(int size) {
            return new FileRelation[size];
        }
    };
}
