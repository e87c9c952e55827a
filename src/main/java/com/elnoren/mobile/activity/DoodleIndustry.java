/*
 * Carries one int through an Android Parcel so it can travel in Intent extras or Bundles; the
 * constructor reads fields in the same order writeToParcel writes them.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class DoodleIndustry implements Parcelable {

    private int noMoney;


    /**
     * Reached through CREATOR; if a field is added, it must be read here in the same order
     * writeToParcel writes it.
     */
    protected DoodleIndustry(Parcel in) {
        noMoney=in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(noMoney);
    }

    public static final Creator<DoodleIndustry> CREATOR = new Creator<DoodleIndustry>() {

        @Override
        public DoodleIndustry createFromParcel(Parcel in) {
            return  new DoodleIndustry(in);
        }

        @Override
        public DoodleIndustry[] newArray(int size) {
            return new DoodleIndustry[size];
        }
    };

    public int getNoMoney() {
        return noMoney;
    }

    public void setNoMoney(int noMoney) {
        this.noMoney = noMoney;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
