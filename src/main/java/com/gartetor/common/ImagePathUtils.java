package com.gartetor.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the path a picked image was recorded with (a file path, a file:// uri or a content://
 * uri from the gallery) into the path of the file on the device.
 */
public class ImagePathUtils {

	private ImagePathUtils() {
	}

	/**
	 * The file path, or null when a content uri has no file behind it.
	 */
	public static String getLocalPath(Context context, String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("file://")) {
			return Uri.parse(path).getPath();
		}
		if (path.startsWith("content://")) {
			Cursor cursor = context.getContentResolver().query(Uri.parse(path),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
			return null;
		}
		return path;
	}

	public static String resolvePath(Context context, String path) {
		return getLocalPath(context, path);
	}
}
