/*
 * Wraps a single UserAuth and carries it across Parcels as one nested Parcelable. Only the
 * protected Parcel constructor exists, so code outside the package and subclasses obtains
 * instances through CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

//后台讨论设置存在此方面的权限数组结构
public class TopicAuth implements Parcelable {
    private UserAuth userAuth;              //权限校验

    protected TopicAuth(Parcel in) {
        // A null written by writeParcelable comes back as null here.
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userAuth, flags);
    }

    public static final Creator<TopicAuth> CREATOR = new Creator<TopicAuth>() {
        @Override
        public TopicAuth createFromParcel(Parcel in) {
            return new TopicAuth(in);
        }

        @Override
        public TopicAuth[] newArray(int size) {
            return new TopicAuth[size];
        }
    };

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }
}
