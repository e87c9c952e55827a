/*
 * Wraps a list of PetalStandardValueItem rows with a load result code and a data version, and
 * parcels all three. The list is written with writeTypedList and read with createTypedArrayList
 * through PetalStandardValueItem.CREATOR, and the two ints follow in the same order on both sides.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 花瓣数对应的基准值
 */
public class PetalsStandardValue implements Parcelable {
    private List<PetalStandardValueItem> flower;//花瓣类型
    private int loadResult;//加载结果
    private int version;//数据版本

    public PetalsStandardValue() {
    }

    protected PetalsStandardValue(Parcel in) {
        // createTypedArrayList rebuilds each row with PetalStandardValueItem.CREATOR. A null list
        // written by writeTypedList comes back as null, not as an empty list.
        this.flower = in.createTypedArrayList(PetalStandardValueItem.CREATOR);
        this.loadResult = in.readInt();
        this.version = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // List first, then loadResult, then version; the Parcel constructor reads in this order.
        dest.writeTypedList(this.flower);
        dest.writeInt(this.loadResult);
        dest.writeInt(this.version);
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this object.
     */
    public List<PetalStandardValueItem> getFlower() {
        return flower;
    }

    public void setFlower(List<PetalStandardValueItem> flower) {
        this.flower = flower;
    }

    public int getLoadResult() {
        return loadResult;
    }

    public void setLoadResult(int loadResult) {
        this.loadResult = loadResult;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PetalsStandardValue> CREATOR = new Creator<PetalsStandardValue>() {
        @Override
        public PetalsStandardValue createFromParcel(Parcel source) {
            return new PetalsStandardValue(source);
        }

        @Override
        public PetalsStandardValue[] newArray(int size) {
            return new PetalsStandardValue[size];
        }
    };
}
