/*
 * Finds ssreader_ext data directories on storage volumes mounted beside the external storage
 * directory and reports where reader data should live. The constructor scans the sibling roots
 * named sd* or usb*, then keeps those holding an ssreader_ext directory in the static storageDirs,
 * which getStoragePath reads.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.inject.Singleton;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * ssreader store info
 * 
 */
@Singleton
public class SsReaderStorage {
	private static final String TAG = "m";
	private File[] roots;
	static File[] storageDirs;
	static final int MAX_DIRS = 2;
	// the ssreader ext data dir
	private static final String EXT_DIR_NAME = "ssreader_ext";
	Context context;
	volatile int mountCount = 0;


	public SsReaderStorage() {
		scanRoots();
		collectExtDirs();
	}



	/**
	 * scan the sd* and usb* dirs beside the external storage
	 */
	protected void scanRoots() {
		// listFiles returns null when the parent cannot be listed, and collectExtDirs treats that
		// the same as finding no roots.
		roots = Environment.getExternalStorageDirectory().getParentFile()
				.listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						if (pathname.isDirectory()) {
							String name = pathname.getName();
							return name.startsWith("sd")
									|| name.startsWith("usb");
						}
						return false;
					}
				});
	}

	/**
	 * scan all ssreader_ext
	 */
	private void collectExtDirs() {
		// With no roots, storageDirs keeps whatever an earlier scan left, which may be null.
		if (roots == null||roots.length==0) {
			return;
		}
		ArrayList<File> boolDirs = new ArrayList<File>();
		for (File file : roots) {
			File extDir = new File(file, EXT_DIR_NAME);
			if (!extDir.exists() || !extDir.isDirectory()) {
				continue;
			}
			Log.i(TAG, extDir + " is ssreader ext data.");
			boolDirs.add(extDir);
		}
		SsReaderStorage.storageDirs = boolDirs.toArray(new File[0]);
	}

	public String getStoragePath(){
		// Falls back to a fixed path when no ext directory was found. Otherwise the first match in
		// listing order wins.
		if(storageDirs == null || storageDirs.length<=0)
			return "/mnt/sdcard/ssreader";
		return storageDirs[0].toString();
	}

}
