/*
 * Parcelable wrapper around a single Resource, which is its only parcel field.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendResource implements Parcelable {

    public RecommendResource() {
    }

    protected RecommendResource(Parcel in) {
        // Resource's class loader is passed so readParcelable can find its CREATOR. A null
        // resource written by writeParcelable reads back as null.
        this.resource = in.readParcelable(Resource.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.resource, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendResource> CREATOR = new Creator<RecommendResource>() {
        @Override
        public RecommendResource createFromParcel(Parcel in) {
            return new RecommendResource(in);
        }

        @Override
        public RecommendResource[] newArray(int size) {
            return new RecommendResource[size];
        }
    };

    private Resource resource;

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
