/*
 * Wraps a list of Attachment objects so the whole list can be sent through a Parcel as a single
 * Parcelable value.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Attachment;

import java.util.List;

public class AttachmentList implements Parcelable {

    private List<Attachment> attachmentList;

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public AttachmentList(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a count and then each Attachment. A null list is written as the count -1.
        dest.writeTypedList(this.attachmentList);
    }

    protected AttachmentList(Parcel in) {
        // Rebuilds each element through Attachment.CREATOR. The -1 count from a null list yields
        // null here, not an empty list.
        this.attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    public static final Parcelable.Creator<AttachmentList> CREATOR = new Parcelable.Creator<AttachmentList>() {
        @Override
        public AttachmentList createFromParcel(Parcel source) {
            return new AttachmentList(source);
        }

        @Override
        public AttachmentList[] newArray(int size) {
            return new AttachmentList[size];
        }
    };
}
