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
		// Length is counted while reading the whole stream; the first 512 KiB stay in buffer and the
		// most recent 512 KiB after them are kept in a ring buffer.
		long length = IOUtils.read(input, buffer);
		byte[] tail = new byte[512*1024];
		int tailPos = 0;
		while ((bytesRead = input.read(tail, tailPos, tail.length - tailPos)) != -1) {
			length += bytesRead;
			tailPos = (tailPos + bytesRead) % tail.length;
		}
		if(length>1024*1024){
			md5.update(buffer);
			md5.update(tail, tailPos, tail.length - tailPos);
			md5.update(tail, 0, tailPos);
		}else{
			int head = (int) Math.min(length, buffer.length);
			md5.update(buffer, 0, head);
			md5.update(tail, 0, (int) (length - head));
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
