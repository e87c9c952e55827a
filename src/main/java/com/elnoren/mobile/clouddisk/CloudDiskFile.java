/*
 * Carries one entry of a cloud disk listing, a file or a folder, as plain fields with getters and
 * setters, and can pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same eighteen fields in the same order, and reading relies on that order
 * alone. Any field added, removed or moved must therefore change both methods the same way.
 * Booleans travel as single bytes, and any nonzero byte is read back as true.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudDiskFile implements Parcelable {

	private boolean isfile;//是否是文件
	private String modtime;//修改时间
	private String name;//名称
	private String size;//大小
	private String suffix;//后缀名
	private String downPath;//下载路径
	private int fileNum;//文件数量
	private String icon;//缩略图
	private String author;//创建人
	private String authorUID;
	/**
	 * objectId and objectid are two separate fields, each with its own accessors and parcel slot;
	 * renaming one to match the other would merge them and shift the parcel layout.
	 */
	private String objectId;
	private String id;
	private String fileId;
	private String puid;
	private String parentPath;
	private boolean isempty;
	private String objectid;
	private String crc;
	
	
	public String getObjectid() {
		return objectid;
	}
	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}
	public String getCrc() {
		return crc;
	}
	public void setCrc(String crc) {
		this.crc = crc;
	}
	/**
	 * Empty constructor for building an instance field by field through the setters.
	 */
	public CloudDiskFile() {
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isfile() {
		return isfile;
	}
	public void setIsfile(boolean isfile) {
		this.isfile = isfile;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getModtime() {
		return modtime;
	}
	public void setModtime(String modtime) {
		this.modtime = modtime;
	}
	public int getFileNum() {
		return fileNum;
	}
	public void setFileNum(int fileNum) {
		this.fileNum = fileNum;
	}
	public String getDownPath() {
		return downPath;
	}
	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}
	public String getAuthorUID() {
		return authorUID;
	}
	public void setAuthorUID(String authorUID) {
		this.authorUID = authorUID;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getParentPath() {
		return parentPath;
	}
	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}
	public String getPuid() {
		return puid;
	}
	public void setPuid(String puid) {
		this.puid = puid;
	}
	public boolean isempty() {
		return isempty;
	}
	public void setIsempty(boolean isempty) {
		this.isempty = isempty;
	}
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written first as 1 or 0, and the constructor reads this byte first.
		dest.writeByte(isfile ? (byte) 1 : (byte) 0);
		dest.writeString(modtime);
		dest.writeString(name);
		dest.writeString(size);
		dest.writeString(suffix);
		dest.writeString(downPath);
		dest.writeInt(fileNum);
		dest.writeString(icon);
		dest.writeString(author);
		dest.writeString(authorUID);
		dest.writeString(objectId);
		dest.writeString(id);
		dest.writeString(fileId);
		dest.writeString(puid);
		dest.writeString(parentPath);
		// isempty sits between parentPath and objectid in both this method and the constructor.
		dest.writeByte(isempty ? (byte) 1 : (byte) 0);
		dest.writeString(objectid);
		dest.writeString(crc);
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. A mismatch would put values into the wrong
	 * fields without any error, since a string slot read out of place still yields a string.
	 */
	protected CloudDiskFile(Parcel in) {
		isfile = in.readByte() != 0;
		modtime = in.readString();
		name = in.readString();
		size = in.readString();
		suffix = in.readString();
		downPath = in.readString();
		fileNum = in.readInt();
		icon = in.readString();
		author = in.readString();
		authorUID = in.readString();
		objectId = in.readString();
		id = in.readString();
		fileId = in.readString();
		puid = in.readString();
		parentPath = in.readString();
		isempty = in.readByte() != 0;
		objectid = in.readString();
		crc = in.readString();
	}

	/**
	 * Lets Android rebuild single instances and arrays from a Parcel, as the Parcelable contract
	 * requires.
	 */
	public static final Creator<CloudDiskFile> CREATOR = new Creator<CloudDiskFile>() {
		@Override
		public CloudDiskFile createFromParcel(Parcel in) {
			return new CloudDiskFile(in);
		}

		@Override
		public CloudDiskFile[] newArray(int size) {
			return new CloudDiskFile[size];
		}
	};
}
