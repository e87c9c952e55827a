/*
 * Holds the per-ssid values that addShelfBook saves and BookDownloadTask reads back. dxNumber,
 * extraInfo and unitId fill the book detail URL in that order. toString labels extraInfo as "d".
 */
package com.elnoren.mobile.book.download;

public class BookDownloadAssistInfo {
	private String dxNumber;
	private String unitId;
	private String ssId;
	private String extraInfo;// 用于保存d字段
	
	public String getDxNumber() {
		return dxNumber;
	}

	public void setDxNumber(String dxNumber) {
		this.dxNumber = dxNumber;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	@Override
	public String toString() {
		return "BookDownloadAssistInfo [dxNumber=" + dxNumber
				+ ", unitid=" + unitId + ", ssid=" + ssId + ", d=" + extraInfo
				+ "]";
	}


}
