/*
 * Package-private Parcelable wrapping one int, personRight, which is written to a Parcel and read
 * back as a single int.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

class Rights implements Parcelable {

    private int personRight;


    /**
     * Called through CREATOR; this one readInt pairs with the one writeInt below, so the two must
     * change together.
     */
    protected Rights(Parcel in) {
        personRight=in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(personRight);
    }

    public static final Creator<Rights> CREATOR = new Creator<Rights>() {

        @Override
        public Rights createFromParcel(Parcel in) {
            return  new Rights(in);
        }

        @Override
        public Rights[] newArray(int size) {
            return new Rights[size];
        }
    };

    public int getPersonRight() {
        return personRight;
    }

    public void setPersonRight(int personRight) {
        this.personRight = personRight;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
