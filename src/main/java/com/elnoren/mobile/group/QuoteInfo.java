/*
 * Describes forwarded content: a link, thumbnail, title, description and its link, extra text, an
 * int type and a type title. It passes this between components as a Parcelable. The constructor
 * and writeToParcel share one field order, which puts transferDescriptionLink before
 * transferDescription, unlike the declarations. CREATOR goes through that constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class QuoteInfo implements Parcelable{
	private String transferLink;     //转发主题的链接。
	private String transferLogo;     //转发主题的缩略图
	private String transferTitle;    //转发主题的标题。
	private String transferDescription; //转发主题的描述
	private String transferContent;    //转发主题的描述，附加的文字，内容
	private String transferDescriptionLink;
	/**
	 * This class only stores and parcels the value. It does not interpret it.
	 */
	private int transferType;
	private String transferTypeTitle;
	
	/**
	 * The empty constructor leaves all strings null and transferType at 0, to be filled in through
	 * the setters.
	 */
	public QuoteInfo(){
		
	}
	
	/**
	 * Each read takes the next value that writeToParcel wrote. Swapping two string reads would,
	 * for example, put the description link into transferDescription, and nothing would fail
	 * because both values are strings.
	 */
	public QuoteInfo(Parcel source){
		transferLink=source.readString();
		transferLogo=source.readString();
		transferTitle=source.readString();
		transferDescriptionLink=source.readString();
		transferDescription=source.readString();
		transferContent=source.readString();
		transferType=source.readInt();
		transferTypeTitle=source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(transferLink);
		dest.writeString(transferLogo);
		dest.writeString(transferTitle);
		dest.writeString(transferDescriptionLink);
		dest.writeString(transferDescription);
		dest.writeString(transferContent);
		dest.writeInt(transferType);
		dest.writeString(transferTypeTitle);
	}
	
	/**
	 * Android uses this creator when unparceling. newArray returns an array of the given size
	 * filled with nulls.
	 */
	public static final Parcelable.Creator<QuoteInfo> CREATOR=new Parcelable.Creator<QuoteInfo>()
			{

				@Override
				public QuoteInfo createFromParcel(Parcel source) {
					return new QuoteInfo(source);
				}

				@Override
				public QuoteInfo[] newArray(int size) {
					return new QuoteInfo[size];
				}
		
			};

	public String getTransferLink() {
		return transferLink;
	}

	public void setTransferLink(String transferLink) {
		this.transferLink = transferLink;
	}

	public String getTransferLogo() {
		return transferLogo;
	}

	public void setTransferLogo(String transferLogo) {
		this.transferLogo = transferLogo;
	}

	public String getTransferTitle() {
		return transferTitle;
	}

	public void setTransferTitle(String transferTitle) {
		this.transferTitle = transferTitle;
	}

	public String getTransferDescription() {
		return transferDescription;
	}

	public void setTransferDescription(String transferDescription) {
		this.transferDescription = transferDescription;
	}

	public String getTransferContent() {
		return transferContent;
	}

	public void setTransferContent(String transferContent) {
		this.transferContent = transferContent;
	}
	public String getTransferDescriptionLink() {
		return transferDescriptionLink;
	}

	public void setTransferDescriptionLink(String transferDescriptionLink) {
		this.transferDescriptionLink = transferDescriptionLink;
	}

	public int getTransferType() {
		return transferType;
	}

	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}

	public String getTransferTypeTitle() {
		return transferTypeTitle;
	}

	public void setTransferTypeTitle(String transferTypeTitle) {
		this.transferTypeTitle = transferTypeTitle;
	}
	
}
