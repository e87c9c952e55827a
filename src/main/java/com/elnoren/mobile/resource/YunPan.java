/*
 * Mutable holder of seventeen fields, mostly strings plus an int count and a boolean flag, that
 * can be passed between Android components as a Parcelable. Instances are either built empty
 * through the public constructor and filled by setters, or rebuilt from a Parcel by CREATOR
 * through the protected Parcel constructor. writeToParcel and that constructor must keep the same
 * field order and types.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class YunPan implements Parcelable {
	private String suffix;
	private int fileNum;
	private String downPath;
	private String modtime;
	private String icon;
	private boolean isfile;
	/**
	 * size is kept as a String, so it is parceled with writeString and carries whatever text the
	 * setter was given, not a number.
	 */
	private String size;
	private String id;
	private String authorUID;
	private String author;
	private String name;
	private String parentPath;
	private String puid;
	private String resid;
	private String objectId;
	private String crc;
	private String filetype;
	
	public YunPan(){
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownPath() {
		return downPath;
	}

	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}

	public int getFileNum() {
		return fileNum;
	}

	public void setFileNum(int fileNum) {
		this.fileNum = fileNum;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isfile() {
		return isfile;
	}

	public void setIsfile(boolean isfile) {
		this.isfile = isfile;
	}

	public String getModtime() {
		return modtime;
	}

	public void setModtime(String modtime) {
		this.modtime = modtime;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getAuthorUID() {
		return authorUID;
	}

	public void setAuthorUID(String authorUID) {
		this.authorUID = authorUID;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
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

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCrc() {
		return crc;
	}

	public void setCrc(String crc) {
		this.crc = crc;
	}

	@Override
	public int describeContents() {
		// 0 signals that no field is a file descriptor.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.suffix);
		dest.writeInt(this.fileNum);
		dest.writeString(this.downPath);
		dest.writeString(this.modtime);
		dest.writeString(this.icon);
		// isfile is stored as one byte, true as 1 and false as 0, which the constructor turns back
		// with != 0.
		dest.writeByte(this.isfile ? (byte) 1 : (byte) 0);
		dest.writeString(this.size);
		dest.writeString(this.id);
		dest.writeString(this.authorUID);
		dest.writeString(this.author);
		dest.writeString(this.name);
		dest.writeString(this.parentPath);
		dest.writeString(this.puid);
		dest.writeString(this.resid);
		dest.writeString(this.objectId);
		dest.writeString(this.crc);
		dest.writeString(this.filetype);
	}
	
	protected YunPan(Parcel in) {
		this.suffix = in.readString();
		this.fileNum = in.readInt();
		this.downPath = in.readString();
		this.modtime = in.readString();
		this.icon = in.readString();
		// Any nonzero byte reads as true, so only 0 yields false.
		this.isfile = in.readByte() != 0;
		this.size = in.readString();
		this.id = in.readString();
		this.authorUID = in.readString();
		this.author = in.readString();
		this.name = in.readString();
		this.parentPath = in.readString();
		this.puid = in.readString();
		this.resid = in.readString();
		this.objectId = in.readString();
		// crc and filetype are the last two values, matching the tail of writeToParcel.
		this.crc =in.readString();
		this.filetype =in.readString();
	}
	
	/**
	 * Android requires this public static CREATOR field to rebuild YunPan from a Parcel;
	 * createFromParcel delegates to the protected constructor.
	 */
	public static final Creator<YunPan> CREATOR = new Creator<YunPan>() {
		@Override
		public YunPan createFromParcel(Parcel source) {
			return new YunPan(source);
		}
		
		@Override
		public YunPan[] newArray(int size) {
			return new YunPan[size];
		}
	};
	
	
}
