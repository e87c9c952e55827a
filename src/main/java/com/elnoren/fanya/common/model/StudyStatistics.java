/*
 * Parcelable row of five strings, left, right, image, type and url, exposed both as public fields
 * and through getters and setters.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyStatistics implements Parcelable {

	/**
	 * Each key constant's value equals the name of the matching field.
	 */
	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	public static final String IMAGE = "image";
	public static final String TYPE = "type";
	public static final String URL = "url";

	/**
	 * Argument order is left, right, image, type, url, all String, so swapped arguments still
	 * compile.
	 */
	public StudyStatistics(String left, String right, String image,
			String type, String url) {
		this.left = left;
		this.right = right;
		this.image = image;
		this.type = type;
		this.url = url;
	}

	public StudyStatistics() {
	}

	public String left;
	public String right;
	public String image;
	public String type;
	public String url;

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the five strings in the order the Parcel constructor reads them; adding a field
		// means changing both places in step.
		dest.writeString(this.left);
		dest.writeString(this.right);
		dest.writeString(this.image);
		dest.writeString(this.type);
		dest.writeString(this.url);
	}

	protected StudyStatistics(Parcel in) {
		// readString returns null where null was written, so unset fields stay null after the
		// round trip.
		this.left = in.readString();
		this.right = in.readString();
		this.image = in.readString();
		this.type = in.readString();
		this.url = in.readString();
	}

	public static final Parcelable.Creator<StudyStatistics> CREATOR = new Parcelable.Creator<StudyStatistics>() {
		@Override
		public StudyStatistics createFromParcel(Parcel source) {
			return new StudyStatistics(source);
		}

		@Override
		public StudyStatistics[] newArray(int size) {
			return new StudyStatistics[size];
		}
	};
}
