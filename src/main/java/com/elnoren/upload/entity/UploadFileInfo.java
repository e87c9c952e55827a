/*
 * Holds the metadata of one upload (identifiers, title, local path, timing, a status value, file
 * type, target URL, owner, checksum and lengths) and moves it between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order that writeToParcel
 * writes them. Parcel values are positional, so the two methods must always change together.
 * Equality and hashing depend only on upid.
 */
package com.elnoren.upload.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadFileInfo implements Parcelable {
    public static final int STATUS_UPLOADING = 0x00;
    public static final int STATUS_FINISHED = 0x01;
    public static final int STATUS_PAUSED = 0x02;
    /**
     * Unlike the final status constants, bookType and audioType are mutable statics, so any code
     * can reassign them at runtime.
     */
    public static int bookType = 0x01;
    public static int audioType = 0x02;
    private String upid;
    private String title;
    private String autor;
    private String localPath;
    private String abstracts;
    private String booksource;
    private long uploadTime;
    private int completed;
    private int fileType;
    private String uploadUrl;
    private String owner;
    private String md5;
    /**
     * Both lengths are int, so their range ends at Integer.MAX_VALUE, while uploadTime is a long.
     */
    private int fileLength;
    private int uploadedLength;

    /**
     * Each read mirrors the matching write. For example, uploadTime is read with readLong as the
     * seventh value because writeToParcel writes it with writeLong after six strings. Reordering
     * either side shifts every later field.
     */
    public UploadFileInfo(Parcel source) {
        upid = source.readString();
        title = source.readString();
        autor = source.readString();
        localPath = source.readString();
        abstracts = source.readString();
        booksource = source.readString();
        uploadTime = source.readLong();
        completed = source.readInt();
        fileType = source.readInt();
        uploadUrl = source.readString();
        owner = source.readString();
        md5 = source.readString();
        fileLength = source.readInt();
        uploadedLength = source.readInt();
    }

    /**
     * Leaves every string null and every number zero. upid in particular stays null until setUpid
     * is called, and equals and hashCode depend on it.
     */
    public UploadFileInfo() {
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel. newArray supplies correctly typed
     * arrays for parcelled collections.
     */
    public static final Parcelable.Creator<UploadFileInfo> CREATOR = new Parcelable.Creator<UploadFileInfo>() {

        @Override
        public UploadFileInfo createFromParcel(Parcel source) {
            return new UploadFileInfo(source);
        }

        @Override
        public UploadFileInfo[] newArray(int size) {
            return new UploadFileInfo[size];
        }

    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(upid);
        dest.writeString(title);
        dest.writeString(autor);
        dest.writeString(localPath);
        dest.writeString(abstracts);
        dest.writeString(booksource);
        dest.writeLong(uploadTime);
        dest.writeInt(completed);
        dest.writeInt(fileType);
        dest.writeString(uploadUrl);
        dest.writeString(owner);
        dest.writeString(md5);
        dest.writeInt(fileLength);
        dest.writeInt(uploadedLength);
    }

    @Override
    public boolean equals(Object o) {
        UploadFileInfo that = (UploadFileInfo) o;
        // Identity is by upid alone, so two records with the same upid but different titles or
        // progress compare as equal.
        return (o != null && upid.equals(that.upid));
    }

    @Override
    public int hashCode() {
        // A null upid hashes to 0. Otherwise the hash follows upid, matching the upid-only equals.
        return upid == null ? 0 : upid.hashCode();
    }

    @Override
    public String toString() {
        // The output lists only some fields under the label shown. Booksource, fileType,
        // uploadUrl, owner, md5 and both lengths are left out.
        return "BestLibsInfo [upid=" + upid + ", title=" + title + ", autor="
                + autor + ", localPath=" + localPath + ", abstracts="
                + abstracts + ", uploadTime=" + uploadTime
                + ", completed=" + completed + "]";
    }

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getBooksource() {
        return booksource;
    }

    public void setBooksource(String booksource) {
        this.booksource = booksource;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public int getUploadedLength() {
        return uploadedLength;
    }

    public void setUploadedLength(int uploadedLength) {
        this.uploadedLength = uploadedLength;
    }
}
