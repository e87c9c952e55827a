/*
 * Parcelable holding an attachment type number and a nested AttDababase that is itself carried as
 * a Parcelable; CREATOR rebuilds it by reading the int first and the nested object second.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ResoureKuInfo implements Parcelable{

    private int attachmentType;
    private AttDababase att_dababase;

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttDababase getAtt_dababase() {
        return att_dababase;
    }

    public void setAtt_dababase(AttDababase att_dababase) {
        this.att_dababase = att_dababase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attachmentType);
        // writeParcelable records the nested object's class name before its data, and a null field
        // is written as a null marker and read back as null.
        dest.writeParcelable(this.att_dababase, flags);
    }

    public ResoureKuInfo() {
    }

    protected ResoureKuInfo(Parcel in) {
        this.attachmentType = in.readInt();
        // The class loader of AttDababase is used to resolve the class name that writeParcelable
        // stored.
        this.att_dababase = in.readParcelable(AttDababase.class.getClassLoader());
    }

    public static final Creator<ResoureKuInfo> CREATOR = new Creator<ResoureKuInfo>() {
        @Override
        public ResoureKuInfo createFromParcel(Parcel source) {
            return new ResoureKuInfo(source);
        }

        @Override
        public ResoureKuInfo[] newArray(int size) {
            return new ResoureKuInfo[size];
        }
    };
}
