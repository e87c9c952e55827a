/*
 * Describes one oversized attachment kept on a relay server, with its name, its remote address and
 * a size already held as text, and lets it travel between Android components as a Parcelable.
 */
package com.elnoren.email.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云中继 超大附件
 */
public class EmailYunAtt implements Parcelable {

    public String attachName; // 附件名称

    public String getRemoteURl() {
        return remoteURl;
    }

    public void setRemoteURl(String remoteURl) {
        this.remoteURl = remoteURl;
    }

    public String getAttachSize() {
        return attachSize;
    }

    public void setAttachSize(String attachSize) {
        this.attachSize = attachSize;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String remoteURl;  //地址
    public String attachSize; // 大小
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the Parcel constructor, which reads remoteURl,
        // attachSize, then attachName; reordering only one side shifts values into the wrong
        // fields.
        parcel.writeString(this.remoteURl);
        parcel.writeString(this.attachSize);
        parcel.writeString(this.attachName);
    }

    public EmailYunAtt() {
    }

    protected EmailYunAtt(Parcel in) {
        this.remoteURl = in.readString();
        this.attachSize = in.readString();
        this.attachName = in.readString();
    }

    /**
     * createFromParcel and newArray only delegate to create and createArray, which build from the
     * Parcel constructor or allocate an empty array of the requested length.
     */
    public static final Creator<EmailYunAtt> CREATOR = new Creator<EmailYunAtt>() {
        public EmailYunAtt create(Parcel parcel) {
            return new EmailYunAtt(parcel);
        }

        public EmailYunAtt[] createArray(int i) {
            return new EmailYunAtt[i];
        }

        @Override
        public EmailYunAtt createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public EmailYunAtt[] newArray(int i) {
            return createArray(i);
        }
    };
}
