/*
 * Carries one area's id, name and paper size, and can be passed through an Android Parcel.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

public class NPAreaInfo implements Parcelable {
    private int areaId;
    private String areaName;
    private int paperSize;

    public static final Creator<NPAreaInfo> CREATOR = new Creator<NPAreaInfo>() {

        @Override
        public NPAreaInfo[] newArray(int size) {
            return new NPAreaInfo[size];
        }

        @Override
        public NPAreaInfo createFromParcel(Parcel source) {
            return new NPAreaInfo(source);
        }

    };

    /**
     * Reads int, string, int in exactly the order writeToParcel writes them, so any field that is
     * added or moved must change both methods together.
     */
    public NPAreaInfo(Parcel src) {
        areaId = src.readInt();
        areaName = src.readString();
        paperSize = src.readInt();
    }

    /**
     * Leaves areaId and paperSize at 0 and areaName null until the setters run.
     */
    public NPAreaInfo() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(areaId);
        dest.writeString(areaName);
        dest.writeInt(paperSize);
    }


    @Override
    public String toString() {
        return "[NPAreaInfo: areaId=" + areaId +
                ", areaName=" + areaName + " paperSize=" + paperSize + "]";
    }


    public int getAreaId() {
        return areaId;
    }


    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }


    public String getAreaName() {
        return areaName;
    }


    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }


    public int getPaperSize() {
        return paperSize;
    }


    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }


}
