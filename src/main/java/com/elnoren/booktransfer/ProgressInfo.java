/*
 * Serializable snapshot of one transfer. Its identity is the ssid alone: equals and hashCode
 * ignore title, size, progress and direction, so a newer snapshot of the same transfer equals the
 * older one.
 */
package com.elnoren.booktransfer;

import java.io.Serializable;

public class ProgressInfo implements Serializable{
    
	private static final long serialVersionUID = -813275091684617276L;

	private String ssid;
	
	private String bookTitle;
	
	private int bookSize;
	
	private int curProgress;
	
	/**
	 * ProgressItemView treats 0 as send and any other value as receive.
	 */
	private int transfer_direction;//0-send,1-receive

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public int getBookSize() {
		return bookSize;
	}

	public void setBookSize(int bookSize) {
		this.bookSize = bookSize;
	}

	public int getCurProgress() {
		return curProgress;
	}

	public void setCurProgress(int curProgress) {
		this.curProgress = curProgress;
	}

	public int getTransfer_direction() {
		return transfer_direction;
	}

	public void setTransfer_direction(int transfer_direction) {
		this.transfer_direction = transfer_direction;
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// ssid must be set before hashing or comparing, since both dereference it.
		result = prime * result + ssid.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProgressInfo other = (ProgressInfo) obj;
		if (!ssid.equals(other.ssid))
			return false;
		return true;
	}
	
    
    
}
