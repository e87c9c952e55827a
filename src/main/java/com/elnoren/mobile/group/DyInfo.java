/*
 * Bundles two lists of count records, one per folder and one per group, and carries them between
 * Android components as a Parcel. The Parcel constructor reads the two typed lists in the same
 * order writeToParcel writes them.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

@SuppressWarnings("unused")
public class DyInfo implements Parcelable {
    private List<FolderCounts> folder;
    private List<GroupCounts> circle;

    public DyInfo() {
    }

    /**
     * The order matters: folder first, then circle. A list written as null is read back as null.
     */
    protected DyInfo(Parcel in) {
        folder = in.createTypedArrayList(FolderCounts.CREATOR);
        circle = in.createTypedArrayList(GroupCounts.CREATOR);
    }

    public static final Creator<DyInfo> CREATOR = new Creator<DyInfo>() {
        @Override
        public DyInfo createFromParcel(Parcel in) {
            return new DyInfo(in);
        }

        @Override
        public DyInfo[] newArray(int size) {
            return new DyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(folder);
        dest.writeTypedList(circle);
    }

    public List<FolderCounts> getFolder() {
        return folder;
    }

    public void setFolder(List<FolderCounts> folder) {
        this.folder = folder;
    }

    public List<GroupCounts> getCircle() {
        return circle;
    }

    public void setCircle(List<GroupCounts> circle) {
        this.circle = circle;
    }
}
