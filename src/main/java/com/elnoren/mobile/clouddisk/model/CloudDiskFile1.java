package com.elnoren.mobile.clouddisk.model;

import android.os.Parcel;

import com.elnoren.mobile.clouddisk.CloudDiskFile;

/**
 * A cloud disk entry as the resource-id based cloud API returns it: the fields of CloudDiskFile
 * plus its resource id (resid, also the parent id "pntid" when creating a folder in it) and the
 * thumbnail address of images and videos.
 */
public class CloudDiskFile1 extends CloudDiskFile {

	private String resid;
	private String thumbnail;

	public CloudDiskFile1() {
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	/** Same flag as isfile(), under the name the JSON field "isfile" gives its getter. */
	public boolean isIsfile() {
		return isfile();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(resid);
		dest.writeString(thumbnail);
	}

	protected CloudDiskFile1(Parcel in) {
		super(in);
		resid = in.readString();
		thumbnail = in.readString();
	}

	public static final Creator<CloudDiskFile1> CREATOR = new Creator<CloudDiskFile1>() {
		@Override
		public CloudDiskFile1 createFromParcel(Parcel in) {
			return new CloudDiskFile1(in);
		}

		@Override
		public CloudDiskFile1[] newArray(int size) {
			return new CloudDiskFile1[size];
		}
	};
}
