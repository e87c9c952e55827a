/*
 * Keeps one process-wide device set in a static field and converts it to and from a JSON array of
 * WifiBean.toString strings. "no_dev" stands in when no set exists yet.
 */
package com.elnoren.booktransfer;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @描述:保存wifi设备的信息
 */
public class WifiDeviceList {
	private static Set<WifiBean> devices;
	private static final String NO_DEVICE = "no_dev";
	public static String toJsonString(){
		if(devices == null){
			return NO_DEVICE;
		}
		JSONArray jsonArray = new JSONArray();
		for(WifiBean dev : devices){
			jsonArray.put(dev.toString());
		}
		return jsonArray.toString();
	}
	
	public static void loadFromJson(String jsonStr){
		if(jsonStr==null||"".equals(jsonStr.trim())){
			return;
		}
		// Both a blank string and "no_dev" leave the set untouched.
		if(NO_DEVICE.equals(jsonStr)){
			return;
		}
		try {
			// Parsed devices are added to the existing set, which is not cleared first. A
			// JSONException stops the loop but keeps the devices added before it.
			JSONArray jsonArray = new JSONArray(jsonStr);
			for(int i = 0;i<jsonArray.length();i++){
				String wIfiBeanStr = jsonArray.getString(i);
				WifiBean wifiBean = WifiBean.parse(wIfiBeanStr);
				addDevice(wifiBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void addDevice(WifiBean wifiBean){
		Log.d("WifiDevList","addWifiBean:"+wifiBean);
		// The set is created on the first call even when wifiBean is null, and it is synchronized
		// for use from several threads. getDevices returns null until then.
		if(devices == null){
			devices = Collections.synchronizedSet(new HashSet<WifiBean>());
		}
		if(wifiBean!=null){
			devices.add(wifiBean);
		}
	}
	
	public static Set<WifiBean> getDevices(){
		return devices;
	}
}
