/*
 * Package-private Parcelable holding a single int, rebuilt from a Parcel by CREATOR through the
 * protected constructor.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

class Industry implements Parcelable {

    private int noMoney;


    /**
     * Reads exactly one int to match the single writeInt in writeToParcel; any new field must be
     * read and written in the same order.
     */
    protected Industry(Parcel in) {
        noMoney=in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(noMoney);
    }

    public static final Creator<Industry> CREATOR = new Creator<Industry>() {

        @Override
        public Industry createFromParcel(Parcel in) {
            return  new Industry(in);
        }

        @Override
        public Industry[] newArray(int size) {
            return new Industry[size];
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
