/*
 * Plain bean describing one device by type label, name and description. It also remembers the
 * device's previous state so callers can compare against it.
 */
package com.elnoren.document;

public class DeviceDocument {
	
	private String dev_lable; //设备类型
	private String dev_point; //设备名字	
	private String dev_dec;   //设备描述
	/**
	 * Starts false, so the remembered state reads as false until setLaststate is first called.
	 */
	private boolean laststate = false; //用于保存上次的设备状态
	
	public String getDev_lable() {
		return dev_lable;
	}
	public void setDev_lable(String dev_lable) {
		this.dev_lable = dev_lable;
	}
	public String getDev_point() {
		return dev_point;
	}
	public void setDev_point(String dev_point) {
		this.dev_point = dev_point;
	}
	public String getDev_dec() {
		return dev_dec;
	}
	public void setDev_dec(String dev_dec) {
		this.dev_dec = dev_dec;
	}
	public boolean isLaststate() {
		return laststate;
	}
	public void setLaststate(boolean laststate) {
		this.laststate = laststate;
	}
	
}
