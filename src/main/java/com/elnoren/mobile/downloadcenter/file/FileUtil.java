/*
 * Static helpers for the download center: deleting a file with retries, reading and writing text
 * in the app's private files directory, and turning a byte count into a megabyte or gigabyte
 * label. Errors are logged through DownloadLogger and not thrown, and the private constructor
 * prevents instances.
 */
package com.elnoren.mobile.downloadcenter.file;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;

public class FileUtil {
	private static final String TAG = "FileUtil";

	private FileUtil() {
	}

	/**
	 * Tries delete() up to 10 times, waiting up to 200 ms on the file's monitor after each
	 * failure. The logged tryCount is 1 for a first-try success but 11 when all ten attempts fail,
	 * because the final loop test still increments it. An interrupt is logged and retrying
	 * continues.
	 */
	public static boolean forceDeleteFile(File file) {
		int tryCount = 0;
		boolean success = false;
		while (!success && tryCount++ < 10) {
			success = file.delete();
			if (!success) {
				try {
					synchronized (file) {
						file.wait(200);
					}
				} catch (InterruptedException e) {
					DownloadLogger.error("FileUtil.forceDeleteFile", "", e);
				}
			}
		}
		DownloadLogger.debug("FileUtil.forceDeleteFile", "tryCount = " + tryCount);
		return success;
	}

	/**
	 * 读取文本文件中的内容
	 * 
	 * @param filePath
	 * @return
	 */
	public static String readFile(Context context, String filePath) {
		// Returns an empty string both for an empty file and for any read error, so callers cannot
		// tell the two apart.
		try {
			FileInputStream inStream = context.openFileInput(filePath);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			int ch;
			while ((ch = inStream.read()) != -1) {
				// Bytes are collected first and decoded together with the default charset,
				// the same one writeFile uses, so multi-byte characters are kept intact.
				byteStream.write(ch);
			}
			inStream.close();
			return byteStream.toString();
		} catch (FileNotFoundException e) {
			DownloadLogger.error(TAG, e.getMessage());
		} catch (IOException e) {
			DownloadLogger.error(TAG, e.getMessage());
		}
		return "";
	}

	/**
	 * 写入内容到指定的文件中
	 * 
	 * @param filePath
	 * @param content
	 */
	public static void writeFile(Context context, String filePath, String content) {
		try {
			// MODE_PRIVATE replaces any existing content of the file rather than appending to it.
			FileOutputStream outStream = context.openFileOutput(filePath, Context.MODE_PRIVATE);
			try {
				outStream.write(content.getBytes());
				outStream.flush();
			} finally {
				outStream.close();
			}
		} catch (FileNotFoundException e) {
			DownloadLogger.error(TAG, e.getMessage());
		} catch (IOException e) {
			DownloadLogger.error(TAG, e.getMessage());
		}
	}

	/**
	 * 格式化文件大小
	 */
	public static String formatSize(long length) {
		// Formatting follows the default locale, so the decimal mark and any grouping separators
		// depend on the device.
		NumberFormat sizeFormat = NumberFormat.getInstance();
		sizeFormat.setMaximumFractionDigits(1);
		double size = length;
		double base = 1024.0;
		// Bytes become megabytes; at 1024 MB or more the value is divided again and shown as
		// gigabytes, with at most one decimal and a trailing space. For example, 1572864 bytes
		// gives "1.5M ", and 2147483648 bytes gives 2048 MB, so "2G ".
		size = size / base / base;
		if (size >= base) {
			return sizeFormat.format((size / base)) + "G ";
		} else {
			return sizeFormat.format(size) + "M ";
		}
	}
}
