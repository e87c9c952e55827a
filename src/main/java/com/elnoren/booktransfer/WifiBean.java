/*
 * Holds a device's display name and network address, and converts it to and from the
 * "address#name" text used by the saved device list. Equality and hash use only the address, so a
 * set keeps one bean per address whatever its name.
 */
package com.elnoren.booktransfer;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * @描述: wifi内部结构
 * 
 */
public class WifiBean {
	
	private static final String SEPERATOR = "#";
	private String name;
	private InetAddress address;
	
	public WifiBean(){}
	
	
	/**
	 * @param name 客户端用户名称
	 * @param adress 客户端
	 */
	public WifiBean(String name,InetAddress adress){
		this.name = name;
		this.address = adress;
	}
	/**
	 * 
	 * @return 成回用户名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name设置用户名称
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 
	 * @return wifi连接地址
	 */
	public InetAddress getAddress() {
		return address;
	}
	/**
	 * @param address wifi连接地址
	 */
	public void setAddress(InetAddress address) {
		this.address = address;
	}
	
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(this.address.toString()).append(SEPERATOR).append(this.name);
		return sb.toString();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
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
		WifiBean other = (WifiBean) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		return true;
	}


	public static WifiBean parse(String wifiStr){
		WifiBean wifiBean = new WifiBean();
		// The split is at the first '#'. With no '#', indexOf returns -1 and substring(0, -1)
		// throws.
		int i = wifiStr.indexOf(SEPERATOR);
		try {
			String addr = wifiStr.substring(0, i);
			wifiBean.address = InetAddress.getByName(addr.substring(addr.lastIndexOf('/') + 1));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		wifiBean.name = wifiStr.substring(i + SEPERATOR.length());
		return wifiBean;
	}
	
}
