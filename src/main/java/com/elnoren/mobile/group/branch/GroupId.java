/*
 * Parcelable value that carries a group's id, its bbsId, an isFolder flag and a folderId, so it
 * can travel in intents and bundles.
 */
package com.elnoren.mobile.group.branch;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupId implements Parcelable {
    private String id;
    private String bbsId;
    private int isFolder;
    private long folderId;

    /**
     * Leaves both strings null and both numbers zero.
     */
    public GroupId() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (id, bbsId, isFolder, folderId);
     * changing one order without the other misreads every field after it.
     */
    protected GroupId(Parcel in) {
        id = in.readString();
        bbsId = in.readString();
        isFolder = in.readInt();
        folderId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bbsId);
        dest.writeInt(isFolder);
        dest.writeLong(folderId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupId> CREATOR = new Creator<GroupId>() {
        @Override
        public GroupId createFromParcel(Parcel in) {
            return new GroupId(in);
        }

        @Override
        public GroupId[] newArray(int size) {
            return new GroupId[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }
}
