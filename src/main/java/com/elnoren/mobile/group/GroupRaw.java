/*
 * Pairs a StaInfo with a DyInfo behind getters and setters and passes the pair as a Parcelable.
 * The parcel methods write and read stainfo as a nested Parcelable, and CREATOR builds instances
 * through the protected Parcel constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupRaw implements Parcelable {

    private StaInfo stainfo;
    private DyInfo dyinfo;

    protected GroupRaw(Parcel in) {
        // StaInfo's class loader is needed to find its CREATOR from the class name that
        // writeParcelable recorded; a null stainfo comes back null.
        stainfo = in.readParcelable(StaInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(stainfo, i);
    }

    public StaInfo getStainfo() {
        return stainfo;
    }

    public void setStainfo(StaInfo stainfo) {
        this.stainfo = stainfo;
    }

    public DyInfo getDyinfo() {
        return dyinfo;
    }

    public void setDyinfo(DyInfo dyinfo) {
        this.dyinfo = dyinfo;
    }

    public static final Creator<GroupRaw> CREATOR = new Creator<GroupRaw>() {
        @Override
        public GroupRaw createFromParcel(Parcel in) {
            return new GroupRaw(in);
        }

        @Override
        public GroupRaw[] newArray(int size) {
            return new GroupRaw[size];
        }
    };

}
