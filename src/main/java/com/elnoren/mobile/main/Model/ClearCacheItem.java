/*
 * Node of a cache tree: a named entry with id, path, size, type code, an int setting and a list of
 * child nodes of the same class. Parcelling is recursive, since the child list is written and read
 * with this class's own CREATOR, so a whole subtree crosses the parcel with its root. Write and
 * read orders must match field for field.
 */
package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ClearCacheItem implements Parcelable{

    private String itemName;
    private String itemId;
    private String itemPath;
    private long itemSize;
    private int itemType;
    /**
     * Starts empty so getChildItem returns a list on a new object; after unparcelling it is the
     * list built by createTypedArrayList.
     */
    private List<ClearCacheItem> childItem = new ArrayList<>();
    private int otherSet;

    public ClearCacheItem(){

    }

    /**
     * Order here is name, size, type, id, path, children, otherSet, not the declaration order; it
     * must match writeToParcel.
     */
    protected ClearCacheItem(Parcel in) {
        itemName = in.readString();
        itemSize = in.readLong();
        itemType = in.readInt();
        itemId = in.readString();
        itemPath = in.readString();
        // Each child is rebuilt through CREATOR, which calls this constructor again, so the depth
        // of recursion equals the tree depth.
        childItem = in.createTypedArrayList(CREATOR);
        otherSet = in.readInt();
    }

    public static final Creator<ClearCacheItem> CREATOR = new Creator<ClearCacheItem>() {
        @Override
        public ClearCacheItem createFromParcel(Parcel in) {
            return new ClearCacheItem(in);
        }

        @Override
        public ClearCacheItem[] newArray(int size) {
            return new ClearCacheItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeLong(itemSize);
        dest.writeInt(itemType);
        dest.writeString(itemId);
        dest.writeString(itemPath);
        // writeTypedList writes each child's fields without its class name, so children are always
        // read back as plain ClearCacheItem.
        dest.writeTypedList(childItem);
        dest.writeInt(otherSet);
    }

    /**
     * Three consecutive int codes, 0xA000 to 0xA002; itemType holds an int, and nothing in this
     * class checks it against them.
     */
    public static final  int CACHE_TYPE_COURSE = 0xA000;
    public static final  int CACHE_TYPE_SUBJECT = 0xA001;
    public static final  int CACHE_TYPE_BOOKSHELF = 0xA002;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getItemSize() {
        return itemSize;
    }

    public void setItemSize(long itemSize) {
        this.itemSize = itemSize;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemPath() {
        return itemPath;
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    public List<ClearCacheItem> getChildItem() {
        return childItem;
    }

    public void setChildItem(List<ClearCacheItem> childItem) {
        this.childItem = childItem;
    }

    public int getOtherSet() {
        return otherSet;
    }

    public void setOtherSet(int otherSet) {
        this.otherSet = otherSet;
    }
}
