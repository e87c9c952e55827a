package com.elnoren.reader.util;

import android.webkit.MimeTypeMap;

/**
 * MIME type of a linked file, from its extension.
 */
public class MimeTypeUtil {

	public static String getMimeType(String path) {
		String type = null;
		int dot = path.lastIndexOf('.');
		if (dot >= 0) {
			String ext = path.substring(dot + 1).toLowerCase();
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return type != null ? type : "*/*";
	}
}
