/*
 * Holds one discovered PC (its ip, name and the time of its last message) and carries it between
 * screens as a Parcelable. Equality depends on ip alone, so name and time play no part in it.
 */
package com.elnoren.mobile.projector;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable{

    private String ip;// 设备的ip
    private String pcname;// 设备的名称
    private long lastSessionTime;// 最后一次收到该设备消息的时间

	public Device() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them (ip, pcname, then lastSessionTime);
	 * changing one order without the other mixes up the fields.
	 */
	protected Device(Parcel in) {
		ip = in.readString();
		pcname = in.readString();
		lastSessionTime = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(pcname);
        dest.writeLong(lastSessionTime);
	}

	public static final Creator<Device> CREATOR = new Creator<Device>() {
		@Override
		public Device createFromParcel(Parcel in) {
			return new Device(in);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPcname() {
		return pcname;
	}

	public void setPcname(String pcname) {
		this.pcname = pcname;
	}

	public long getLastSessionTime() {
		return lastSessionTime;
	}

	public void setLastSessionTime(long lastSessionTime) {
		this.lastSessionTime = lastSessionTime;
	}

	@Override
	public boolean equals(Object o) {
		// With a null ip, equality holds only when the other device's ip is also null.
		Object now = ip;
		if (o instanceof Device) {
			if (now != null) {
				return now.equals(((Device)o).getIp());
			} else {
				return now == ((Device)o).getIp();
			}
		} else {
			return false;
		}
	}
}
