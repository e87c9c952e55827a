/*
 * Pairs a UserFlowerData count with two String ids, uid and puid, and parcels them. The nested
 * count is written with writeParcelable, which also records its class name, and read back with
 * readParcelable using UserFlowerData's class loader. A null count is written and read back as
 * null.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户的花朵数据
 */
public class UserFlower implements Parcelable {
    private String puid;
    private String uid;
    private UserFlowerData count;

    public UserFlower() {
    }

    public void setCount(UserFlowerData count) {
        this.count = count;
    }

    public UserFlowerData getCount() {
        return count;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order is count, uid, puid, which differs from declaration order; the Parcel
        // constructor follows this order, not the field list.
        dest.writeParcelable(this.count, 0);
        dest.writeString(this.uid);
        dest.writeString(this.puid);
    }

    protected UserFlower(Parcel in) {
        // The class loader lets the framework find UserFlowerData.CREATOR from the class name
        // stored with the object.
        this.count = in.readParcelable(UserFlowerData.class.getClassLoader());
        this.uid = in.readString();
        this.puid = in.readString();
    }

    public static final Creator<UserFlower> CREATOR = new Creator<UserFlower>() {
        @Override
        public UserFlower createFromParcel(Parcel source) {
            return new UserFlower(source);
        }

        @Override
        public UserFlower[] newArray(int size) {
            return new UserFlower[size];
        }
    };
}
