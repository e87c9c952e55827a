/*
 * Package-private Parcelable carrying one int, imProvider, between components through a Parcel.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

class UnitConfig implements Parcelable {

    private int imProvider;


    /**
     * Reads the single int that writeToParcel writes; the read and write order must match, or a
     * Parcel written by one side is misread by the other.
     */
    protected UnitConfig(Parcel in) {
        imProvider=in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(imProvider);
    }

    public static final Creator<UnitConfig> CREATOR = new Creator<UnitConfig>() {

        @Override
        public UnitConfig createFromParcel(Parcel in) {
            return  new UnitConfig(in);
        }

        @Override
        public UnitConfig[] newArray(int size) {
            return new UnitConfig[size];
        }
    };

    public int getImProvider() {
        return imProvider;
    }

    public void setImProvider(int imProvider) {
        this.imProvider = imProvider;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
