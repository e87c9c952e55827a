/*
 * Parcelable carrier for a cache-clearing screen: three sizes, two clear choices and the course,
 * subject and shelf cache item trees. Fields cross the parcel in one fixed order, with
 * writeToParcel and the Parcel constructor mirroring each other, so adding a field means adding it
 * at the same position in both. The item fields are ClearCacheItem objects, so their children
 * travel with them.
 */
package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClearCacheData implements Parcelable{

    private long totalSize;
    private long systemSize;
    private long downloadSize;
    /**
     * Parcel has no boolean writer here, so each flag travels as one byte, 1 for true and 0 for
     * false.
     */
    private boolean isClearSystem;
    private boolean isClearDownload;
    private ClearCacheItem courseCache;
    private ClearCacheItem subjectCache;
    private ClearCacheItem shelfCache;

    public ClearCacheData(){

    }
    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    protected ClearCacheData(Parcel in) {
        totalSize = in.readLong();
        systemSize = in.readLong();
        downloadSize = in.readLong();
        isClearSystem = in.readByte() != 0;
        isClearDownload = in.readByte() != 0;
        // The ClearCacheItem class loader is passed so the nested item class can be found when
        // unparcelling; each nested item brings its own child list.
        courseCache = in.readParcelable(ClearCacheItem.class.getClassLoader());
        subjectCache = in.readParcelable(ClearCacheItem.class.getClassLoader());
        shelfCache = in.readParcelable(ClearCacheItem.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR to rebuild objects and arrays from a parcel.
     */
    public static final Creator<ClearCacheData> CREATOR = new Creator<ClearCacheData>() {
        @Override
        public ClearCacheData createFromParcel(Parcel in) {
            return new ClearCacheData(in);
        }

        @Override
        public ClearCacheData[] newArray(int size) {
            return new ClearCacheData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalSize);
        dest.writeLong(systemSize);
        dest.writeLong(downloadSize);
        dest.writeByte((byte) (isClearSystem ? 1 : 0));
        dest.writeByte((byte) (isClearDownload ? 1 : 0));
        // writeParcelable records the class name before the item's own fields, which
        // readParcelable uses to pick the creator.
        dest.writeParcelable(courseCache, flags);
        dest.writeParcelable(subjectCache, flags);
        dest.writeParcelable(shelfCache, flags);
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getSystemSize() {
        return systemSize;
    }

    public void setSystemSize(long systemSize) {
        this.systemSize = systemSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public boolean isClearSystem() {
        return isClearSystem;
    }

    public void setClearSystem(boolean clearSystem) {
        isClearSystem = clearSystem;
    }

    public boolean isClearDownload() {
        return isClearDownload;
    }

    public void setClearDownload(boolean clearDownload) {
        isClearDownload = clearDownload;
    }

    public ClearCacheItem getCourseCache() {
        return courseCache;
    }

    public void setCourseCache(ClearCacheItem courseCache) {
        this.courseCache = courseCache;
    }

    public ClearCacheItem getSubjectCache() {
        return subjectCache;
    }

    public void setSubjectCache(ClearCacheItem subjectCache) {
        this.subjectCache = subjectCache;
    }

    public ClearCacheItem getShelfCache() {
        return shelfCache;
    }

    public void setShelfCache(ClearCacheItem shelfCache) {
        this.shelfCache = shelfCache;
    }
}
