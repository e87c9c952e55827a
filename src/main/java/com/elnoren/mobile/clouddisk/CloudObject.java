/*
 * Holds the stored-object details for one cloud item, such as its download, image, pdf and swf
 * paths, its length and its page count, and moves them between components as a Parcelable. The
 * only declared constructor reads from a Parcel, and values can then be changed through the
 * setters. The constructor and writeToParcel must keep the same eleven fields in the same order.
 */
package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudObject implements Parcelable{
	private String crc;
	private String download;//"下载路径",
	private String filename;//"201304181635364045.jpg",
	private String http;//"图像路径",
	private long length;//"文件长度",
	private String objectid;//"数据标识",
	private int pagenum;//"文件的页数",
	private String pdf;//"pdf路径",
	private String status;
	private String swf;//"swf路径",
	private String thumb;//"缩略图路径
	
	/**
	 * Reads crc first and thumb last, matching writeToParcel; length is a long and pagenum an int,
	 * so their read calls must match those types.
	 */
	protected CloudObject(Parcel in) {
		crc = in.readString();
		download = in.readString();
		filename = in.readString();
		http = in.readString();
		length = in.readLong();
		objectid = in.readString();
		pagenum = in.readInt();
		pdf = in.readString();
		status = in.readString();
		swf = in.readString();
		thumb = in.readString();
	}

	/**
	 * Any new field must be written here and read in the constructor at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(crc);
		dest.writeString(download);
		dest.writeString(filename);
		dest.writeString(http);
		dest.writeLong(length);
		dest.writeString(objectid);
		dest.writeInt(pagenum);
		dest.writeString(pdf);
		dest.writeString(status);
		dest.writeString(swf);
		dest.writeString(thumb);
	}

	public static final Parcelable.Creator<CloudObject> CREATOR = new Parcelable.Creator<CloudObject>() {
		@Override
		public CloudObject createFromParcel(Parcel in) {
			return new CloudObject(in);
		}

		@Override
		public CloudObject[] newArray(int size) {
			return new CloudObject[size];
		}
	};

	public String getCrc() {
		return crc;
	}

	public void setCrc(String crc) {
		this.crc = crc;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getHttp() {
		return http;
	}

	public void setHttp(String http) {
		this.http = http;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getObjectid() {
		return objectid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public int getPagenum() {
		return pagenum;
	}

	public void setPagenum(int pagenum) {
		this.pagenum = pagenum;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSwf() {
		return swf;
	}

	public void setSwf(String swf) {
		this.swf = swf;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

}
