/*
 * Parcelable model of a folder record, carrying ids, a name, owner and unit ids, paths, a share
 * type, a folder type and several integer flags. Equality and hashing use only cfid, subsCount and
 * folderName. Two instances with those three equal therefore count as the same folder in sets and
 * maps, even when their other fields differ.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderInfo implements Parcelable {

    public static final int IS_WEB_FOLDER = 0; // 是否网络文件夹

    private long cfid; //折叠文件夹id
    private String folderName; //折叠文件夹名称
    private int subsCount; //包含的订阅号数量
    private String uid; //所属用户id
    private String resurl; //同步文件夹展开url
    private int useClientTool; //同步栏目是否使用新接口
    private int hasSubItem; //是否有子folder
    private String unitId; //所属单位id
    private String logopath; //栏目logo路径
    private long pid; //上级文件夹id
    private int shareType; //共享类型
    private int folderType; //文件夹类型
    private String isOpen = " "; //亲友空间是否开放
    private int isEmpty; // 是否为空文件夹

    public FolderInfo() {
    }

    /**
     * Read order is cfid, pid, folderName, subsCount, uid, unitId, logopath, resurl, then the four
     * ints, isOpen and isEmpty. This is not the field declaration order, and it must match
     * writeToParcel exactly.
     */
    protected FolderInfo(Parcel in) {
        this.cfid = in.readLong();
        this.pid = in.readLong();
        this.folderName = in.readString();
        this.subsCount = in.readInt();
        this.uid = in.readString();
        this.unitId = in.readString();
        this.logopath = in.readString();
        this.resurl = in.readString();
        this.useClientTool = in.readInt();
        this.hasSubItem = in.readInt();
        this.shareType = in.readInt();
        this.folderType = in.readInt();
        this.isOpen = in.readString();
        this.isEmpty = in.readInt();
    }

    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getSubsCount() {
        return subsCount;
    }

    public void setSubsCount(int subsCount) {
        this.subsCount = subsCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getResurl() {
        return resurl;
    }

    public void setResurl(String resurl) {
        this.resurl = resurl;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getHasSubItem() {
        return hasSubItem;
    }

    public void setHasSubItem(int hasSubItem) {
        this.hasSubItem = hasSubItem;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getLogopath() {
        return logopath;
    }

    public void setLogopath(String logopath) {
        this.logopath = logopath;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public int getIsEmpty() {
        return isEmpty;
    }

    public void setIsEmpty(int isEmpty) {
        this.isEmpty = isEmpty;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain FolderInfo.
        if (o == null || getClass() != o.getClass()) return false;

        FolderInfo that = (FolderInfo) o;

        if (cfid != that.cfid) return false;
        if (subsCount != that.subsCount) return false;
        // A null folderName equals only another null folderName.
        return folderName != null ? folderName.equals(that.folderName) : that.folderName == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit cfid into an int by XOR of its two halves, then mixes in folderName and
        // subsCount with factor 31. Example: cfid 5, null name and subsCount 2 give 5, then 155,
        // then 4807.
        int result = (int) (cfid ^ (cfid >>> 32));
        result = 31 * result + (folderName != null ? folderName.hashCode() : 0);
        result = 31 * result + subsCount;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor; a new field has to be added at the same
        // point on both sides.
        dest.writeLong(this.cfid);
        dest.writeLong(this.pid);
        dest.writeString(this.folderName);
        dest.writeInt(this.subsCount);
        dest.writeString(this.uid);
        dest.writeString(this.unitId);
        dest.writeString(this.logopath);
        dest.writeString(this.resurl);
        dest.writeInt(this.useClientTool);
        dest.writeInt(this.hasSubItem);
        dest.writeInt(this.shareType);
        dest.writeInt(this.folderType);
        dest.writeString(this.isOpen);
        dest.writeInt(this.isEmpty);
    }

    /**
     * Used by readers such as Folder's Parcel constructor to rebuild instances.
     */
    public static final Creator<FolderInfo> CREATOR = new Creator<FolderInfo>() {
        @Override
        public FolderInfo createFromParcel(Parcel in) {
            return new FolderInfo(in);
        }

        @Override
        public FolderInfo[] newArray(int size) {
            return new FolderInfo[size];
        }
    };
}
