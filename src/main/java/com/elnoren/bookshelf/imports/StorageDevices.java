/*
 * Builds the list of storage locations for a device picker and records which root names may be
 * browsed. loadDevices appends one map per location to the caller's list, each holding "path",
 * "dev" and "discript" entries whose labels come from string resources looked up by name. The
 * filesystem root is always added; the primary external storage and its sibling "sdcard2" and
 * "usbdisk" directories are added only when readable. isAllowedRoot checks against the names
 * recorded by the last load, and isUsbMounted scans /proc/mounts separately from that list.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.os.Environment;

import com.elnoren.core.ResourceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 存储设备
 * 
 */
public class StorageDevices {
	/**
	 * Holds "/" and the bare names "sdcard", "sdcard2" and "usbdisk", not full paths, so
	 * isAllowedRoot matches only those exact strings.
	 */
	private Set<String> allowedRoots;
	private Context context;

	public StorageDevices(Context context) {
		this.allowedRoots = new HashSet<String>();
		this.context = context;
	}

	public void loadDevices(List<Map<String, Object>> devices) {
		File sdcard = Environment.getExternalStorageDirectory();// 获得SD卡目录
		// The second card and the USB disk are looked for next to the primary storage directory;
		// for example, when the primary is /mnt/sdcard they are /mnt/sdcard2 and /mnt/usbdisk.
		File root = sdcard.getParentFile();
		// Only this set is cleared on each load; the passed list is not, so loading twice into the
		// same list repeats its entries.
		allowedRoots.clear();// 缓存允许访问的路径
		{// ROOT
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", "/");
			map.put("dev", context.getString(ResourceUtil.getResourceId(context,"string","dev_manager_dev")));
			map.put("discript", context.getString(ResourceUtil.getResourceId(context,"string","dev_manager_dev_discript")));
			devices.add(map);
			allowedRoots.add("/");
		}
		if (sdcard.canRead()) {// SDCARD
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", sdcard.getAbsolutePath());
			map.put("dev", context.getString(ResourceUtil.getResourceId(context,"string","dev_manager_sdcard")));
			map.put("discript", context.getString(ResourceUtil.getResourceId(context,"string","dev_manager_sdcard_discript")));
			devices.add(map);
			allowedRoots.add("sdcard");
		}
		File sdcard2 = new File(root.getAbsolutePath() + File.separator + "sdcard2");
		if (sdcard2.canRead()) {// SDCARD2
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", sdcard2.getAbsolutePath());
			map.put("dev", context.getString(ResourceUtil.getResourceId(context,"string","dev_manager_sdcard2")));
			map.put("discript", context.getString(ResourceUtil.getResourceId(context,"string","dev_manager_sdcard_discript")));
			devices.add(map);
			allowedRoots.add("sdcard2");
		}
		File usbdisk = new File(root.getAbsolutePath() + File.separator + "usbdisk");
		if (usbdisk.canRead()) {// USB
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", usbdisk.getAbsolutePath());
			map.put("dev", context.getString(ResourceUtil.getResourceId(context,"string","dev_manager_usb")));
			map.put("discript", context.getString(ResourceUtil.getResourceId(context,"string","dev_manager_usb_discript")));
			devices.add(map);
			allowedRoots.add("usbdisk");
		}
	}

	/**
	 * Exact, case-sensitive match against the recorded names.
	 */
	public boolean isAllowedRoot(String path) {
		return allowedRoots.contains(path);
	}

	/**
	 * Returns true as soon as a line of /proc/mounts contains "/mnt/usbdisk"; a missing or
	 * unreadable file gives false.
	 */
	public boolean isUsbMounted() {
		boolean hasUsb = false;
		File mounts = new File("/proc/mounts");
		if (mounts.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(mounts));
				String line = null;
				while ((line = br.readLine()) != null) {
					if (line.indexOf("/mnt/usbdisk") > -1) {
						hasUsb = true;
						break;
					}
				}
				// Closes the reader after a normal read; when a read fails, the IOException
				// handler closes it instead.
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				if (br != null) {
					try {
						br.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return hasUsb;
	}
}
