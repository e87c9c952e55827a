/*
 * Static helpers used across screens. They check whether an activity can still show anything, read
 * app and system values, and show or hide the soft keyboard. They also turn exceptions into user
 * messages, build query strings and resized image urls, load and save images, and unzip streams.
 * Several methods are aliases that forward to one implementation, so changes in behaviour belong
 * in the target method. The class has no fields, and each method works only on its arguments.
 */
package com.gartetor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gartetor.core.R;
import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.conn.ConnectTimeoutException;

public class ActivityUtils {

	/**
	 * The constructor is private because the class holds only static methods.
	 */
	private ActivityUtils() {
	}

	/**
	 * True when there is no activity to show anything in any more: a null context, or an
	 * activity that is finishing. Other contexts (application, service) are never finishing.
	 */
	public static boolean isFinishing(Context context) {
		if (context == null) {
			return true;
		}
		if (context instanceof Activity) {
			return ((Activity) context).isFinishing();
		}
		return false;
	}

	/**
	 * This method and isActivityFinished are aliases of isFinishing.
	 */
	public static boolean isFinished(Context context) {
		return isFinishing(context);
	}

	public static boolean isActivityFinished(Context context) {
		return isFinishing(context);
	}

	/**
	 * Like isFinishing, and also true once the activity has been destroyed.
	 */
	public static boolean isActivityDestroyed(Context context) {
		if (isFinishing(context)) {
			return true;
		}
		// isDestroyed is checked only for activities, so an application or service context never
		// counts as destroyed.
		return context instanceof Activity && ((Activity) context).isDestroyed();
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
	}

	public static void goBack(Activity activity) {
		activity.onBackPressed();
	}

	/**
	 * The versionName of this app, or "" when the package cannot be read.
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A package may declare no versionName. That case is turned into "", the same as the
			// not-found case.
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status_bar_height dimension by name. An id of 0 means the
		// resource does not exist, and the height is then reported as 0.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return 0;
	}

	/**
	 * The task of this app whose root or top activity belongs to packageName, or null.
	 */
	public static ActivityManager.RunningTaskInfo getRunningTask(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 100 tasks and returns the first one whose base or top activity
		// matches.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if ((task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName()))
						|| (task.topActivity != null && packageName.equals(task.topActivity.getPackageName()))) {
					return task;
				}
			}
		}
		return null;
	}

	// ---- soft keyboard ----

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing for a null view or when the input method service is missing. The view's
		// window token tells the service which window to hide the keyboard for.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(Context context, View view) {
		hideSoftInput(context, view);
	}

	public static void showSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// The view takes focus first, because the keyboard serves the focused view.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showKeyboard(Context context, View view) {
		showSoftInput(context, view);
	}

	// ---- error messages ----

	/**
	 * A message for the user that says what kind of failure the exception stands for.
	 */
	public static String getErrorMessage(Context context, Exception e) {
		// The order of the tests matters. The timeout and no-network types are also IOExceptions,
		// so they must be tested before the IOException branch. For example, UnknownHostException
		// gives message_no_network and not network_exception.
		if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
			return context.getString(R.string.network_timeout);
		} else if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return context.getString(R.string.message_no_network);
		} else if (e instanceof IOException) {
			return context.getString(R.string.network_exception);
		} else if (e instanceof JSONException || e instanceof JsonParseException) {
			return context.getString(R.string.exception_json_syntax);
		}
		// Every other exception gets the generic data error, including runtime exceptions other
		// than JsonParseException.
		return context.getString(R.string.exception_data_get_error);
	}

	public static String getErrorText(Context context, Exception e) {
		return getErrorMessage(context, e);
	}

	public static String getExceptionMessage(Context context, Exception e) {
		return getErrorMessage(context, e);
	}

	// ---- urls ----

	public static String encode(String value) {
		// null becomes an empty value. If UTF-8 encoding fails, the value is returned without
		// encoding.
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * "k1=v1&k2=v2" with the values URL-encoded; the caller's url already ends with "?".
	 */
	public static String buildQueryString(String[] keys, String[] values) {
		StringBuilder sb = new StringBuilder();
		// Keys and values are paired by index, and only the values are encoded. For example, keys
		// {"q","p"} with values {"a b", null} give "q=a+b&p=".
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(keys[i]).append('=').append(encode(values[i]));
		}
		return sb.toString();
	}

	/**
	 * Image server urls carry their size as "psize=W_H" ("c" appended for a cropped square, mode
	 * 1). The size is rewritten to the one asked for; other urls are returned unchanged.
	 */
	public static String getThumbnailUrl(String url, int width, int height, int mode) {
		// A blank url or a width or height of zero or less leaves the url unchanged.
		if (StringUtils3.isBlank(url) || width <= 0 || height <= 0) {
			return url;
		}
		int start = url.indexOf("psize=");
		if (start == -1) {
			return url;
		}
		// The size runs to the next '&' or to the end of the url, and everything after it is kept.
		// For example, "...?psize=100_100&id=3" with 200, 150 and mode 1 becomes
		// "...?psize=200_150c&id=3".
		int end = url.indexOf('&', start);
		String size = "psize=" + width + "_" + height + (mode == 1 ? "c" : "");
		return url.substring(0, start) + size + (end == -1 ? "" : url.substring(end));
	}

	/**
	 * This method, getImageUrl and cropImage are aliases of getThumbnailUrl with the same
	 * arguments.
	 */
	public static String getResizedImageUrl(String url, int width, int height, int mode) {
		return getThumbnailUrl(url, width, height, mode);
	}

	public static String getImageUrl(String url, int width, int height, int mode) {
		return getThumbnailUrl(url, width, height, mode);
	}

	public static String cropImage(String url, int width, int height, int mode) {
		return getThumbnailUrl(url, width, height, mode);
	}

	// ---- images ----

	public static void loadImage(Context context, String url, ImageView imageView) {
		// Loads asynchronously, so imageView is filled later, once the load completes.
		Glide.with(context).load(url).into(imageView);
	}

	/**
	 * defaultResId (0 for none) is shown while loading and when the load fails.
	 */
	public static void loadImage(Context context, String url, ImageView imageView, int defaultResId) {
		loadImage(context, url, imageView, defaultResId, defaultResId);
	}

	public static void loadImage(Context context, String url, ImageView imageView, int placeholderResId,
			int errorResId) {
		RequestOptions options = new RequestOptions();
		// A resource id of 0 means none, so that option is left unset.
		if (placeholderResId != 0) {
			options = options.placeholder(placeholderResId);
		}
		if (errorResId != 0) {
			options = options.error(errorResId);
		}
		Glide.with(context).load(url).apply(options).into(imageView);
	}

	/**
	 * As loadImage, decoding the image down to width x height pixels.
	 */
	public static void loadImage(Context context, String url, ImageView imageView, int placeholderResId,
			int errorResId, int width, int height) {
		RequestOptions options = new RequestOptions().override(width, height);
		if (placeholderResId != 0) {
			options = options.placeholder(placeholderResId);
		}
		if (errorResId != 0) {
			options = options.error(errorResId);
		}
		Glide.with(context).load(url).apply(options).into(imageView);
	}

	public static void displayImage(Context context, String url, ImageView imageView) {
		loadImage(context, url, imageView);
	}

	public static void displayImage(Context context, String url, ImageView imageView, int defaultResId) {
		loadImage(context, url, imageView, defaultResId);
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		// PNG is lossless, so the quality of 100 is passed only because compress requires a value.
		return saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG, 100);
	}

	/**
	 * Writes the bitmap to path, creating the parent folders; false when it could not be written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null || StringUtils3.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// The result of mkdirs is not checked. If the folders cannot be made, opening the stream
		// throws, the exception is caught, and false is returned.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The stream is closed in the finally block before compress's result reaches the
			// caller.
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Adds the bitmap to the device's picture gallery; returns its content uri or null.
	 */
	public static String saveToGallery(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The title is "IMG_" followed by the current time in milliseconds.
		String title = "IMG_" + System.currentTimeMillis();
		// insertImage returns null when the insert fails.
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
	}

	/**
	 * Unzips the stream into the folder destDir.
	 */
	public static boolean extract(InputStream in, String destDir) {
		// Each entry is written under destDir by its stored name. Folder entries are created as
		// they come, and a file's parent folders are made when the archive has no entry for them.
		File dest = new File(destDir);
		ZipInputStream zin = new ZipInputStream(in);
		byte[] buffer = new byte[8192];
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File target = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				FileOutputStream out = new FileOutputStream(target);
				try {
					int n;
					// read returns -1 at the end of the current entry, not of the whole archive,
					// so each file gets only its own bytes.
					while ((n = zin.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Each output file is closed even when a write fails. The exception then
					// reaches the outer catch, and the method returns false.
					out.close();
				}
			}
			// true means every entry was written. In both outcomes the finally block closes zin,
			// which also closes the stream passed in.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				zin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
