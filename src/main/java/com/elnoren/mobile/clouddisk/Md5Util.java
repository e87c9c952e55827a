package com.elnoren.mobile.clouddisk;

import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.io.IOUtils;

public class Md5Util {

	/**
	 * Files over 1 MiB are hashed from the first and last 512 KiB only, plus the length in hex, so
	 * this is a fingerprint rather than a full-file MD5.
	 */
	public static byte[] computeFileMd5(InputStream input) throws Exception {
		byte[] buffer = new byte[512*1024];
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		int bytesRead;
		// Length comes from available(), which only counts bytes readable without blocking and may
		// not be the full stream size.
		long length = input.available();
		if(length>1024*1024){
			IOUtils.read(input, buffer);
			md5.update(buffer);
			input.skip(length-1024*1024);
			IOUtils.read(input, buffer);
			md5.update(buffer);
		}else{
			do {
				bytesRead = input.read(buffer);
				if (bytesRead > 0) {
					md5.update(buffer, 0, bytesRead);
				}
			} while (bytesRead != -1);
		}
		//文件长度
		md5.update(Long.toHexString(length).getBytes());
		input.close();
		return md5.digest();
	}

	/**
	 * Adding 0x100 before formatting and dropping the first digit keeps a leading zero; byte 0x0a
	 * gives "10a", then "0a".
	 */
	public static String computeFileMd5Hex(InputStream input) throws Exception {
		byte[] hash = computeFileMd5(input);
		String result = "";
		for (int i = 0; i < hash.length; i++) {
			result += Integer
					.toString((hash[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

}
