/*
 * Parcelable holder for one folder: its Resource, its FolderInfo, a list of nested child folders,
 * and message and resource counts.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Folder implements Parcelable {

    public Folder() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads the parcel.
     */
    protected Folder(Parcel in) {
        this.resource = in.readParcelable(Resource.class.getClassLoader());
        this.folderInfo = in.readParcelable(FolderInfo.class.getClassLoader());
        // Child folders are rebuilt with this class's own CREATOR, so each child can carry its own
        // subList in turn.
        this.subList = in.createTypedArrayList(CREATOR);
        this.messageCount = in.readInt();
        this.resourceCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records the object's class, which is why the constructor passes a
        // class loader when reading these two fields back.
        dest.writeParcelable(this.resource, flags);
        dest.writeParcelable(this.folderInfo, flags);
        // Pairs with createTypedArrayList in the constructor; a null subList is written so that it
        // reads back as null.
        dest.writeTypedList(this.subList);
        dest.writeInt(this.messageCount);
        dest.writeInt(this.resourceCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    private Resource resource;
    private FolderInfo folderInfo;
    private List<Folder> subList;
    private int messageCount;
    private int resourceCount;

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    public void setFolderInfo(FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
    }


    public List<Folder> getSubList() {
        return subList;
    }

    public void setSubList(List<Folder> subList) {
        this.subList = subList;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }
}
