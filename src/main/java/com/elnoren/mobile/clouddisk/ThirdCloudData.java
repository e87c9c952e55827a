package com.elnoren.mobile.clouddisk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A file as the cloud keeps it after an upload: its object id, name, size in bytes, type (the
 * extension) and, for audio and video, its length in milliseconds (0 when the cloud gave none).
 */
public class ThirdCloudData implements Parcelable {

	private String objectId;
	private String name;
	private long size;
	private String type;
	private long duration;

	public ThirdCloudData() {
	}

	/** Reads the upload reply of one file (fields objectid, name, size, type, duration). */
	static ThirdCloudData fromJson(JSONObject json) {
		ThirdCloudData data = new ThirdCloudData();
		data.objectId = json.optString("objectid", json.optString("objectId"));
		data.name = json.optString("name");
		data.size = json.optLong("size");
		data.type = json.optString("type");
		data.duration = json.optLong("duration");
		return data;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String getType() {
		return type;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(objectId);
		dest.writeString(name);
		dest.writeLong(size);
		dest.writeString(type);
		dest.writeLong(duration);
	}

	protected ThirdCloudData(Parcel in) {
		objectId = in.readString();
		name = in.readString();
		size = in.readLong();
		type = in.readString();
		duration = in.readLong();
	}

	public static final Creator<ThirdCloudData> CREATOR = new Creator<ThirdCloudData>() {
		@Override
		public ThirdCloudData createFromParcel(Parcel in) {
			return new ThirdCloudData(in);
		}

		@Override
		public ThirdCloudData[] newArray(int size) {
			return new ThirdCloudData[size];
		}
	};
}
