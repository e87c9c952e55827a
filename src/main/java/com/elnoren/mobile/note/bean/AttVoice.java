/*
 * Holds a voice attachment that the note editor fills through the setters after uploading a
 * recording, then passes in a Parcel. Only the two ids and the file title have getters; the other
 * fields only travel through the Parcel.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Voice attachment of a note ("att_voice"): the uploaded audio file, found on the cloud by its
 * objectId (crc) or objectId2 (cloud object id), with its length in bytes and seconds.
 */
public class AttVoice implements Parcelable {

    /**
     * The editor sets this to the upload's file suffix.
     */
    private String type;
    private String objectId;
    private String objectId2;
    private String url;
    private String fileTitle;
    private long fileLength;
    /**
     * The editor sets this from the recorder's duration; the fileLength next to it is the file's
     * size in bytes.
     */
    private long voiceLength;
    /**
     * The editor sets this to System.currentTimeMillis() when the upload succeeds.
     */
    private long createTime;

    public AttVoice() {
    }

    /**
     * Reads five strings and then three longs, mirroring writeToParcel field by field. Adding a
     * field means adding it at the same position in both methods.
     */
    protected AttVoice(Parcel in) {
        type = in.readString();
        objectId = in.readString();
        objectId2 = in.readString();
        url = in.readString();
        fileTitle = in.readString();
        fileLength = in.readLong();
        voiceLength = in.readLong();
        createTime = in.readLong();
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null type, id or url is written as null and read back as null by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(objectId);
        dest.writeString(objectId2);
        dest.writeString(url);
        dest.writeString(fileTitle);
        dest.writeLong(fileLength);
        dest.writeLong(voiceLength);
        dest.writeLong(createTime);
    }

    public static final Creator<AttVoice> CREATOR = new Creator<AttVoice>() {
        public AttVoice createFromParcel(Parcel in) {
            return new AttVoice(in);
        }

        public AttVoice[] newArray(int size) {
            return new AttVoice[size];
        }
    };
}
