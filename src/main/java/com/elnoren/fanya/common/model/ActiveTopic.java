/*
 * Parcelable bean with two string ids and two int fields, exposed through getters and setters so
 * it can be passed between Android components.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 讨论话题
 */
public class ActiveTopic implements Parcelable {

	private String xzid;
	private String htid;
	private int type;
	private int sfbt;

	public ActiveTopic() {

	}

	public String getXzid() {
		return xzid;
	}

	public void setXzid(String xzid) {
		this.xzid = xzid;
	}

	public String getHtid() {
		return htid;
	}

	public void setHtid(String htid) {
		this.htid = htid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSfbt() {
		return sfbt;
	}

	public void setSfbt(int sfbt) {
		this.sfbt = sfbt;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order, xzid, htid, type, sfbt, which the Parcel
		// constructor reads back; changing one side alone shifts every later value.
		dest.writeString(xzid);
		dest.writeString(htid);
		dest.writeInt(type);
		dest.writeInt(sfbt);
	}

	public static final Parcelable.Creator<ActiveTopic> CREATOR = new Parcelable.Creator<ActiveTopic>() {
		public ActiveTopic createFromParcel(Parcel in) {
			return new ActiveTopic(in);
		}

		public ActiveTopic[] newArray(int size) {
			return new ActiveTopic[size];
		}
	};

	/**
	 * Used by CREATOR; must stay in step with writeToParcel.
	 */
	protected ActiveTopic(Parcel in) {
		xzid = in.readString();
		htid = in.readString();
		type = in.readInt();
		sfbt = in.readInt();
	}

}
