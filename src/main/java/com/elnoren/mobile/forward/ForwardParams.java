/*
 * Gathers the inputs for a forward action, which are a source type code, a forward mode code, a
 * SourceData object and a list of Attachment items, and moves them between components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same order: the two ints,
 * then the nested parcelable, then the typed list.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Attachment;

import java.util.List;

public class ForwardParams implements Parcelable {
    private int sourceType;
    private int forwardMode;
    private SourceData sourceData;
    private List<Attachment> attachmentList;

    public ForwardParams() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeInt(forwardMode);
        // The flags are passed on to the nested write; writeParcelable also records the class name
        // so the reader can rebuild the object.
        dest.writeParcelable(sourceData, flags);
        dest.writeTypedList(attachmentList);
    }

    protected ForwardParams(Parcel in) {
        sourceType = in.readInt();
        forwardMode = in.readInt();
        // SourceData's class loader is supplied so the class of the nested object can be found
        // when reading.
        sourceData = in.readParcelable(SourceData.class.getClassLoader());
        // Each attachment is rebuilt with Attachment.CREATOR; a list written as null reads back as
        // null.
        attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getForwardMode() {
        return forwardMode;
    }

    public void setForwardMode(int forwardMode) {
        this.forwardMode = forwardMode;
    }

    public SourceData getSourceData() {
        return sourceData;
    }

    public void setSourceData(SourceData sourceData) {
        this.sourceData = sourceData;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public static final Parcelable.Creator<ForwardParams> CREATOR = new Parcelable.Creator<ForwardParams>() {
        @Override
        public ForwardParams createFromParcel(Parcel in) {
            return new ForwardParams(in);
        }

        @Override
        public ForwardParams[] newArray(int size) {
            return new ForwardParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
