/*
 * Records where a forwarded item came from: a source link type, a type code, attachments, and the
 * source circle, topic and creator ids, all kept as strings. writeToParcel and the Parcel
 * constructor, used by CREATOR, move these six fields in one fixed order, with the attachments as
 * a typed list.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ForwardFrom implements Parcelable {

    private int source_type;// Source link type
    private int type;// Type
    /**
     * May be null. writeTypedList writes a null list as a marker that createTypedArrayList turns
     * back into null, unlike the lists in DynamicSubject, which become empty.
     */
    private ArrayList<Attachment> attachment;// Attachment
    private String source_circles;// Source circle Id
    private String source_topicId;// Source topic Id
    private String source_createrId;// Source creator Id
    public static final Creator<ForwardFrom> CREATOR = new Creator<ForwardFrom>() {
        @Override
        public ForwardFrom createFromParcel(Parcel in) {
            return new ForwardFrom(in);
        }

        @Override
        public ForwardFrom[] newArray(int size) {
            return new ForwardFrom[size];
        }
    };

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    public String getSource_circles() {
        return source_circles;
    }

    public void setSource_circles(String source_circles) {
        this.source_circles = source_circles;
    }

    public String getSource_topicId() {
        return source_topicId;
    }

    public void setSource_topicId(String source_topicId) {
        this.source_topicId = source_topicId;
    }

    public String getSource_createrId() {
        return source_createrId;
    }

    public void setSource_createrId(String source_createrId) {
        this.source_createrId = source_createrId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(source_type);
        dest.writeInt(type);
        // writeTypedList writes each Attachment's fields without its class name. Reading must
        // therefore use Attachment.CREATOR, and every element is rebuilt as exactly that type.
        dest.writeTypedList(attachment);
        dest.writeString(source_circles);
        dest.writeString(source_topicId);
        dest.writeString(source_createrId);
    }

    public ForwardFrom() {
        super();
    }

    /**
     * Reads the fields back in write order. A mismatch would push the later strings onto the wrong
     * fields.
     */
    protected ForwardFrom(Parcel in) {
        this.source_type = in.readInt();
        this.type = in.readInt();
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.source_circles = in.readString();
        this.source_topicId = in.readString();
        this.source_createrId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
