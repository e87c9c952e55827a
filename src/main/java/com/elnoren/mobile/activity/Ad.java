package com.elnoren.mobile.activity;

import android.os.Parcel;

import com.elnoren.mobile.main.Model.SplashAdvertisement;

/**
 * One launch advertisement of the doodle data: a SplashAdvertisement (its images, the target of a
 * tap by adType, how long it shows in milliseconds) that also says when it expires (milliseconds
 * since the epoch).
 */
public class Ad extends SplashAdvertisement {

    private long expire;

    public Ad() {
    }

    protected Ad(Parcel in) {
        super(in);
        expire = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(expire);
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    public long getExpire() {
        return expire;
    }
}
