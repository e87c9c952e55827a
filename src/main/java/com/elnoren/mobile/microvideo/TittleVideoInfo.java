/*
 * Parcelable holder for a video article and the channel it belongs to, with a numeric corp id and
 * string ids, a title and two cover addresses. The Parcel constructor reads fields in the same
 * order and with the same types that writeToParcel writes them, so both must change together.
 * toString gives a multi-line dump for inspection, and the other members are plain accessors.
 */
package com.elnoren.mobile.microvideo;

import android.os.Parcel;
import android.os.Parcelable;

public class TittleVideoInfo implements Parcelable{
	private int corpid;
	private String chnlid;
	private String chnlname;
	private String articleid;
	private String title;
	private String adrcover;
	private String iphcover;
	
	/**
	 * The Parcelable framework uses this to rebuild instances and typed arrays.
	 */
	public static final Creator<TittleVideoInfo> CREATOR = new Creator() {
		@Override
		public TittleVideoInfo createFromParcel(Parcel parcel) {
			return new TittleVideoInfo(parcel);
		}

		@Override
		public TittleVideoInfo[] newArray(int i) {
			return new TittleVideoInfo[i];
		}
	};
	
	/**
	 * The first read is an int for corpid and every later read is a string, mirroring
	 * writeToParcel.
	 */
	public TittleVideoInfo(Parcel parcel){
		this.corpid = parcel.readInt();
		this.chnlid = parcel.readString();
		this.chnlname = parcel.readString();
		this.articleid = parcel.readString();
		this.title = parcel.readString();
		this.adrcover = parcel.readString();
		this.iphcover = parcel.readString();
	}
	
	/**
	 * Leaves every field at its default: 0 for corpid and null for the strings.
	 */
	public TittleVideoInfo(){
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(this.corpid);
		parcel.writeString(this.chnlid);
		parcel.writeString(this.chnlname);
		parcel.writeString(this.articleid);
		parcel.writeString(this.title);
		parcel.writeString(this.adrcover);
		parcel.writeString(this.iphcover);
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public String getChnlid() {
		return chnlid;
	}

	public void setChnlid(String chnlid) {
		this.chnlid = chnlid;
	}

	public String getChnlname() {
		return chnlname;
	}

	public void setChnlname(String chnlname) {
		this.chnlname = chnlname;
	}

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdrcover() {
		return adrcover;
	}

	public void setAdrcover(String adrcover) {
		this.adrcover = adrcover;
	}

	public String getIphcover() {
		return iphcover;
	}

	public void setIphcover(String iphcover) {
		this.iphcover = iphcover;
	}
	
	/**
	 * Puts each cover field on its own line, and null fields print as "null".
	 */
	@Override
	public String toString() {
		return "[corpid = " + corpid + ", chnlid = " + chnlid + ", chnlname = " + chnlname + ", articleid = " 
														+ articleid + ", title = " + title + "\nadrcover = "
																	+ adrcover + "\niphcover = " + iphcover + "]";
	}
	
}
