/*
 * Makes MD5 digests of strings as lowercase hex. md5Hex gives all 32 digits, and md5Short gives
 * digits 8 to 23 (16 characters). hash and getHash are aliases of md5Hex. Null or empty input
 * gives null. The bytes come from String.getBytes() with the platform default charset, so
 * non-ASCII input hashes according to that charset.
 */
package com.gartetor.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
	
	public static String md5Short(String string) {
		if (string == null || string.length() == 0)
			return null;
		try {
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(string.getBytes());
			byte[] b = mdInst.digest();
		    StringBuffer sb = new StringBuffer("");
		    for (int offset = 0; offset < b.length; offset++) {
		      int i = b[offset];
		      // Java bytes are signed; adding 256 maps -1 to 255 so that toHexString prints two
		      // digits, not a sign-extended int.
		      if (i < 0)
		        i += 256;
		      // Pads values below 16 so that every byte takes exactly two characters, for example
		      // 0x0a becomes "0a".
		      if (i < 16)
		        sb.append("0");
		      sb.append(Integer.toHexString(i));
		    }
		    // The result is the middle 16 of the 32 hex characters, that is bytes 4 to 11 of the
		    // digest.
		    return sb.toString().substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String md5Hex(String string) {
		if (string == null || string.length() == 0)
			return null;
		try {
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(string.getBytes());
			byte[] b = mdInst.digest();
		    StringBuffer sb = new StringBuffer("");
		    for (int offset = 0; offset < b.length; offset++) {
		      int i = b[offset];
		      if (i < 0)
		        i += 256;
		      if (i < 16)
		        sb.append("0");
		      sb.append(Integer.toHexString(i));
		    }
		    return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String md5OrFallback(String str, String fallback) {
		if (!StringUtils3.isEmpty(str)) {
			// When both str and fallback are empty, the result is null, because md5Hex returns
			// null for empty input.
			return HashUtils.md5Hex(str);
		} else {
			return HashUtils.md5Hex(fallback);
		}
	}

	/**
	 * The MD5 of the string as 32 hex digits; used to name files after urls and paths.
	 */
	public static String hash(String string) {
		return md5Hex(string);
	}

	public static String getHash(String string) {
		return md5Hex(string);
	}

}
