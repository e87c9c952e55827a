/*
 * Mutable holder of twenty-two string and int fields that can be passed between Android components
 * as a Parcelable. Instances are either built empty through the public constructor and filled by
 * setters, or rebuilt from a Parcel by CREATOR, which calls the protected Parcel constructor.
 * writeToParcel and that constructor share one fixed field order. Any added field must be written
 * and read at the same position in both.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class TalentData implements Parcelable {

	private String dept;

	private String dxfid;
	
	private String email;
	
	private int fid;
	
	private String fullpinying;
	
	private int industry;
	
	private String name;
	
	private String nick;
	
	private String norder;
	
	/**
	 * praised is declared here but is written and read last in the parcel, after uname; the parcel
	 * order, not the declaration order, is what must match.
	 */
	private int praised;
	
	private String phone;
	
	private String pic;
	
	private String ppfid;
	private int praiseCnt;
	
	private String puid;
	
	private String schoolname;
	
	private int sex;
	
	private String simplepinying;
	
	private int status;
	
	private int subCnt;
	
	private String tid;
	
	private String uname;

	/**
	 * Leaves the strings null and the ints zero until setters fill them.
	 */
	public TalentData() {
		super();
	}
	
	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getDxfid() {
		return dxfid;
	}

	public void setDxfid(String dxfid) {
		this.dxfid = dxfid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getFullpinying() {
		return fullpinying;
	}

	public void setFullpinying(String fullpinying) {
		this.fullpinying = fullpinying;
	}

	public int getIndustry() {
		return industry;
	}

	public void setIndustry(int industry) {
		this.industry = industry;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNorder() {
		return norder;
	}

	public void setNorder(String norder) {
		this.norder = norder;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPpfid() {
		return ppfid;
	}

	public void setPpfid(String ppfid) {
		this.ppfid = ppfid;
	}

	public int getPraiseCnt() {
		return praiseCnt;
	}

	public void setPraiseCnt(int praiseCnt) {
		this.praiseCnt = praiseCnt;
	}

	public String getPuid() {
		return puid;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSimplepinying() {
		return simplepinying;
	}

	public void setSimplepinying(String simplepinying) {
		this.simplepinying = simplepinying;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSubCnt() {
		return subCnt;
	}

	public void setSubCnt(int subCnt) {
		this.subCnt = subCnt;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns it, so unset string fields survive the
		// round trip.
		dest.writeString(this.dept);
		dest.writeString(this.dxfid);
		dest.writeString(this.email);
		dest.writeInt(this.fid);
		dest.writeString(this.fullpinying);
		dest.writeInt(this.industry);
		dest.writeString(this.name);
		dest.writeString(this.nick);
		dest.writeString(this.norder);
		dest.writeString(this.phone);
		dest.writeString(this.pic);
		dest.writeString(this.ppfid);
		dest.writeInt(this.praiseCnt);
		dest.writeString(this.puid);
		dest.writeString(this.schoolname);
		dest.writeInt(this.sex);
		dest.writeString(this.simplepinying);
		dest.writeInt(this.status);
		dest.writeInt(this.subCnt);
		dest.writeString(this.tid);
		dest.writeString(this.uname);
		dest.writeInt(this.praised);
	}

	/**
	 * Mirrors writeToParcel step for step. A mismatched type, such as reading an int where a
	 * string was written, misaligns every field after it.
	 */
	protected TalentData(Parcel in) {
		this.dept = in.readString();
		this.dxfid = in.readString();
		this.email = in.readString();
		this.fid = in.readInt();
		this.fullpinying = in.readString();
		this.industry = in.readInt();
		this.name = in.readString();
		this.nick = in.readString();
		this.norder = in.readString();
		this.phone = in.readString();
		this.pic = in.readString();
		this.ppfid = in.readString();
		this.praiseCnt = in.readInt();
		this.puid = in.readString();
		this.schoolname = in.readString();
		this.sex = in.readInt();
		this.simplepinying = in.readString();
		this.status = in.readInt();
		this.subCnt = in.readInt();
		this.tid = in.readString();
		this.uname = in.readString();
		// Last value in the parcel, matching the final writeInt in writeToParcel.
		this.praised = in.readInt();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	/**
	 * Android looks up this public static field named CREATOR to rebuild TalentData from a Parcel.
	 * It builds single objects through createFromParcel and arrays through newArray.
	 */
	public static final Parcelable.Creator<TalentData> CREATOR = new Parcelable.Creator<TalentData>() {
		@Override
		public TalentData createFromParcel(Parcel source) {
			return new TalentData(source);
		}

		@Override
		public TalentData[] newArray(int size) {
			// Returns an array of the given size whose slots are all null.
			return new TalentData[size];
		}
	};
}
