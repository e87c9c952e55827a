/*
 * Describes one catalogue entry: name, id, insert time, sort order, intro, resource type, child
 * link and cover. It serves as an IResourceInfo, so code working through that interface sees it
 * via mySiteId, myResourceType and canCancelSub. Its fields travel through a Parcel in declaration
 * order.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;

public class RssCataInfo implements IResourceInfo {

    private String cataName;
    private String cataId;
    /**
     * Kept as an int, unlike the string insertTime of NPChannelInfo.
     */
    private int insertTime;
    private int sorder;
    private String intro;
    private int resourceType;
    private String childUrl;
    private String cover;

    public static final Parcelable.Creator<RssCataInfo> CREATOR = new Parcelable.Creator<RssCataInfo>() {

        @Override
        public RssCataInfo[] newArray(int size) {
            return new RssCataInfo[size];
        }

        @Override
        public RssCataInfo createFromParcel(Parcel source) {
            return new RssCataInfo(source);
        }

    };


    public RssCataInfo() {
    }


    /**
     * Reads the eight fields in the same order writeToParcel writes them: string, string, int,
     * int, string, int, string, string.
     */
    public RssCataInfo(Parcel src) {
        cataName = src.readString();
        cataId = src.readString();
        insertTime = src.readInt();
        sorder = src.readInt();
        intro = src.readString();
        resourceType = src.readInt();
        childUrl = src.readString();
        cover = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataName);
        dest.writeString(cataId);
        dest.writeInt(insertTime);
        dest.writeInt(sorder);
        dest.writeString(intro);
        dest.writeInt(resourceType);
        dest.writeString(childUrl);
        dest.writeString(cover);
    }


    public String getCataName() {
        return cataName;
    }


    public void setCataName(String cataName) {
        this.cataName = cataName;
    }


    public String getCataId() {
        return cataId;
    }


    public void setCataId(String cataId) {
        this.cataId = cataId;
    }


    public int getInsertTime() {
        return insertTime;
    }


    public void setInsertTime(int insertTime) {
        this.insertTime = insertTime;
    }


    public int getSorder() {
        return sorder;
    }


    public void setSorder(int sorder) {
        this.sorder = sorder;
    }


    public String getIntro() {
        return intro;
    }


    public void setIntro(String intro) {
        this.intro = intro;
    }


    public int getResourceType() {
        return resourceType;
    }


    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }


    public String getChildUrl() {
        return childUrl;
    }


    public void setChildUrl(String childUrl) {
        this.childUrl = childUrl;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    /**
     * The catalogue id doubles as the site id that IResourceInfo asks for.
     */
    @Override
    public String mySiteId() {
        return cataId;
    }

    /**
     * Reports the same value as getResourceType.
     */
    @Override
    public int myResourceType() {
        return resourceType;
    }

    /**
     * Returns true for every instance without looking at any field.
     */
    @Override
    public boolean canCancelSub() {
        return true;
    }
}
