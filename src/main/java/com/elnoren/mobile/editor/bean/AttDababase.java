/*
 * Is a Parcelable with no fields. writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so the two stay in step, and an instance read back is a new, empty object.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 资源库附件的数据部分（ResoureKuInfo 里的 att_dababase），按原样随 ResoureKuInfo 传递。
 */
public class AttDababase implements Parcelable {

    public AttDababase() {
    }

    protected AttDababase(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttDababase> CREATOR = new Creator<AttDababase>() {
        @Override
        public AttDababase createFromParcel(Parcel in) {
            return new AttDababase(in);
        }

        @Override
        public AttDababase[] newArray(int size) {
            return new AttDababase[size];
        }
    };
}
