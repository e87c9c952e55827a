/*
 * Holds one micro video entry, which MicroVideoLoader.parseVideoList fills and which is passed
 * between components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. That order differs from the declaration order, so any added or moved
 * field must be changed in both places together. The remaining members are plain getters and
 * setters with no checks.
 */
package com.elnoren.mobile.microvideo;

import android.os.Parcel;
import android.os.Parcelable;

public class MicroVideoInfo implements Parcelable {
	
	private String author;// - 作者,
	private String authorIntroductor;// - 作者简介,
	private String iphoneAddr;// - 播放地址，
	private String source;// - 来源，
	private String summary;// - 描述
	
	private String keyword;// - 关键词
	private String unit;// - 所属单位

	private String videodxid;// - 视频内部ID
	private String videoName;// - 视频名称,

	private String path;// - 路径,
	private String cover;// - 封面,
	private String longer;//video时间

	private long inserttime;// - 插入时间
	private int downloadTimes;// - 下载次数
	private int playtimes;// - 播放次数
		
	/**
	 * Reads must follow writeToParcel one for one, including the types: downloadTimes and
	 * playtimes are ints and inserttime is a long. One mismatch shifts every later field.
	 */
	public MicroVideoInfo(Parcel in) {
		this.author = in.readString();
		this.authorIntroductor = in.readString();
		this.iphoneAddr = in.readString();
		this.keyword = in.readString();
		this.cover = in.readString();
		this.downloadTimes = in.readInt();
		this.inserttime = in.readLong();
		this.longer = in.readString();
		this.path = in.readString();
		this.source = in.readString();
		this.summary = in.readString();
		this.playtimes = in.readInt();
		this.videoName = in.readString();
		this.unit = in.readString();
		this.videodxid = in.readString();
	}
	
	/**
	 * Used by the JSON parser, which fills the entry through the setters.
	 */
	public MicroVideoInfo(){}
	
	/**
	 * The Parcelable framework uses this to rebuild entries from a Parcel and to allocate typed
	 * arrays.
	 */
	public static final Creator<MicroVideoInfo> CREATOR = new Creator() {

		@Override
		public MicroVideoInfo createFromParcel(Parcel source) {
			return new MicroVideoInfo(source);
		}

		@Override
		public MicroVideoInfo[] newArray(int i) {
			return new MicroVideoInfo[i];
		}
	};

	/**
	 * 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the format itself; the Parcel constructor depends on it, not on
	 * field names.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(this.author);
		parcel.writeString(this.authorIntroductor);
		parcel.writeString(this.iphoneAddr);
		parcel.writeString(this.keyword);
		parcel.writeString(this.cover);
		parcel.writeInt(this.downloadTimes);
		parcel.writeLong(this.inserttime);
		parcel.writeString(this.longer);
		parcel.writeString(this.path);
		parcel.writeString(this.source);
		parcel.writeString(this.summary);
		parcel.writeInt(this.playtimes);
		parcel.writeString(this.videoName);
		parcel.writeString(this.unit);
		parcel.writeString(this.videodxid);
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIphoneAddr() {
		return iphoneAddr;
	}

	public void setIphoneAddr(String iphoneAddr) {
		this.iphoneAddr = iphoneAddr;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(int downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public long getInserttime() {
		return inserttime;
	}

	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}

	public String getLonger() {
		return longer;
	}

	public void setLonger(String longer) {
		this.longer = longer;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getPlaytimes() {
		return playtimes;
	}

	public void setPlaytimes(int playtimes) {
		this.playtimes = playtimes;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getVideodxid() {
		return videodxid;
	}

	public void setVideodxid(String videodxid) {
		this.videodxid = videodxid;
	}

	public String getAuthorIntroductor() {
		return authorIntroductor;
	}

	public void setAuthorIntroductor(String authorIntroductor) {
		this.authorIntroductor = authorIntroductor;
	}
}
