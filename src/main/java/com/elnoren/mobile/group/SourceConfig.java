/*
 * Stands for the resource source settings of a subject or web resource. It has no fields, so its
 * Parcel form carries no data.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Resource source settings of a subject or web resource.
 */
public class SourceConfig implements Parcelable {


    public SourceConfig() {
    }

    /**
     * Reads nothing, matching writeToParcel, so the Parcel position stays where any enclosing
     * object expects it.
     */
    protected SourceConfig(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<SourceConfig> CREATOR = new Creator<SourceConfig>() {
        @Override
        public SourceConfig createFromParcel(Parcel in) {
            return new SourceConfig(in);
        }

        @Override
        public SourceConfig[] newArray(int size) {
            return new SourceConfig[size];
        }
    };
}
