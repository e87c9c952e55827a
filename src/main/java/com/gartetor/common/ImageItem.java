/*
 * The item is Parcelable, so it can be put into an Intent or Bundle and rebuilt on the other side.
 * The Parcel constructor must read exactly the fields writeToParcel writes, in the same order.
 * Adding a field means changing both at the same place in the sequence.
 */
package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image picked for a post: a local file (imagePath, thumbnailPath) or one already on the
 * server (imgUrl, fromServer).
 */
public class ImageItem implements Parcelable {

	/**
	 * Kinds of cells in an image picker grid; list positions hold the ordinal as view type.
	 */
	public enum SELECT_TYPE {
		/**
		 * The ordinals are stored as ints, so reordering these constants changes the meaning of
		 * stored values.
		 */
		SELECT_TYPE_ADD, SELECT_TYPE_GALLERY, SELECT_TYPE_TAKE_PHOTO, SELECT_TYPE_IMAGE
	}

	private String imageId;
	private String imagePath;
	private String thumbnailPath;
	private String imgUrl;
	private boolean fromServer;
	/** When the picture was taken, in milliseconds. */
	private long tokenTime;
	/**
	 * A new item is an image cell unless set otherwise.
	 */
	private int selectType = SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal();

	public ImageItem() {
	}

	/**
	 * Parcel fields are positional: this order must match writeToParcel exactly.
	 */
	protected ImageItem(Parcel in) {
		imageId = in.readString();
		imagePath = in.readString();
		thumbnailPath = in.readString();
		imgUrl = in.readString();
		// Written as a byte 1 or 0; any non-zero byte reads back as true.
		fromServer = in.readByte() != 0;
		tokenTime = in.readLong();
		selectType = in.readInt();
	}

	/**
	 * Android finds this by the required field name CREATOR when it rebuilds items from a Parcel.
	 */
	public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
		@Override
		public ImageItem createFromParcel(Parcel in) {
			return new ImageItem(in);
		}

		@Override
		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageId);
		dest.writeString(imagePath);
		dest.writeString(thumbnailPath);
		dest.writeString(imgUrl);
		dest.writeByte((byte) (fromServer ? 1 : 0));
		dest.writeLong(tokenTime);
		dest.writeInt(selectType);
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public boolean isFromServer() {
		return fromServer;
	}

	public void setFromServer(boolean fromServer) {
		this.fromServer = fromServer;
	}

	public long getTokenTime() {
		return tokenTime;
	}

	public void setTokenTime(long tokenTime) {
		this.tokenTime = tokenTime;
	}

	public int getSelectType() {
		return selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}
}
