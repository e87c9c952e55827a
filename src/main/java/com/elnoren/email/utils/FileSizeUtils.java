/*
 * Measures a file, or a directory by summing its files recursively, and reports the total as raw
 * bytes, as a number in a chosen unit, or as text with a unit suffix. The three public methods
 * share the same measuring step and return 0 when it throws.
 */
package com.elnoren.email.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtils {

	/**
	 * 文件大小的单位
	 */
	public static final int UNIT_BYTE = 1;
	public static final int UNIT_KB = 2;
	public static final int UNIT_MB = 3;
	public static final int UNIT_GB = 4;
	
	/***
	 * 获取文件大小
	 * 
	 * @param filePath
	 *            路径
	 * @param sizeUnit 结果的单位 ： {@value	UNIT_BYTE,UNIT_KB,UNIT_MB,UNIT_GB}
	 * @return 文件或文件夹(整体文件)大小
	 */
	public static double getFileSizeInUnit(String filePath, int sizeUnit) {
		// A path that does not exist is not a directory, so it goes to getFileLength, which
		// creates it.
		File file = new File(filePath);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				// 获取文件大小
				blockSize = getDirectorySize(file);
			} else {
				blockSize = getFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		// An unknown sizeUnit gives 0.
		return convertSize(blockSize, sizeUnit);

	}
	
	public static long getFileSize(String filePath){
		File file = new File(filePath);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				// 获取文件大小
				blockSize = getDirectorySize(file);
			} else {
				blockSize = getFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils2.log("获取文件大小", "获取失败!");
		}
		return blockSize;
	}

	public static String getFormattedFileSize(String filePath){
		File file = new File(filePath);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				// 获取文件大小
				blockSize = getDirectorySize(file);
			} else {
				blockSize = getFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		return formatSize(blockSize);
	}

	/**
	 * 采集文件长度
	 */
	private static long getFileLength(File file) throws Exception {
		long size = 0;
		// A missing file is created empty and counts as 0 bytes; if creation throws, the caller's
		// catch returns 0.
		if (!file.exists()) {
			file.createNewFile();
			Log.e("获取文件大小", "文件不存在!");
		} else {
			FileInputStream fis = new FileInputStream(file);
			try {
				// The file length is used as the size.
				size = file.length();
			} finally {
				fis.close();
			}
		}
		return size;
	}

	/***
	 * 采集文件夹中的所有文件长度
	 * @param filePath
	 * @return 文件夹中所有文件长度
	 * @throws Exception
	 */
	private static long getDirectorySize(File filePath) throws Exception {
		long size = 0;
		File flist[] = filePath.listFiles();
		// Sizes of nested folders are added through recursion; a folder that only holds empty
		// subfolders totals 0.
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				// 如果是文件夹则递归获取文件夹的文件长度
				size = size + getDirectorySize(flist[i]);
			} else {
				// 获取文件长度
				size = size + getFileLength(flist[i]);
			}
		}
		return size;
	}

	/**
	 * Uses binary steps of 1024 and the default locale's decimal separator. Example: 1536 bytes is
	 * 1.5 KB and shows as "1.50KB"; 500 bytes shows as "500.00B".
	 */
	private static String formatSize(long size) {
		DecimalFormat format = new DecimalFormat("#.00");
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return format.format((double) size) + "B";
		} else if (size < 1024 * 1024) {
			return format.format((double) size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format((double) size / (1024 * 1024)) + "MB";
		} else {
			// 1024 * 1024 * 1024 still fits in an int, so the divisor does not overflow.
			return format.format((double) size / (1024 * 1024 * 1024)) + "GB";
		}
	}

	private static double convertSize(long size, int unit) {
		// Locale.US fixes the decimal point so Double.valueOf can parse the formatted text. The
		// round trip rounds to two decimals: 1536 bytes in UNIT_MB is 0.00146, which gives 0.0.
		DecimalFormat format = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		double sizeReturn = 0;
		switch (unit) {
		case UNIT_BYTE:
			sizeReturn = Double.valueOf(format.format((double) size));
			return sizeReturn;
		case UNIT_KB:
			sizeReturn = Double.valueOf(format.format((double) size / 1024));
			return sizeReturn;
		case UNIT_MB:
			sizeReturn = Double.valueOf(format
					.format((double) size / (1024 * 1024)));
			return sizeReturn;
		case UNIT_GB:
			sizeReturn = Double.valueOf(format.format((double) size
					/ (1024 * 1024 * 1024)));
			return sizeReturn;
		}
		return sizeReturn;
	}
}
