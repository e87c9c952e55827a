/*
 * Keeps user account records as files under AppConstants.USER_ROOT_DIR and reader settings in
 * SharedPreferences, all through static methods. The login record is the file user_c in the root;
 * each per-user record is <root>/<user>/<user>_c, created by writeUserData and read back by the
 * getters that take a user name, which parse its JSON and pass some fields through Security.
 * getCurrentDir and getCurrentUserName choose between the userDir given to setUserDir when
 * setRegistered(true) was called, and the username in user_c, falling back to the public folder or
 * "unRegister". currentDir and currentUser cache those answers.
 */
package com.elnoren.reader.notexml;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elnoren.util.AppConstants;
import com.elnoren.util.QueryParams;
import com.elnoren.util.Security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoStore {
	public static final String USER_FILE_NAME = "user_c";
	/**
	 * Cached results of getCurrentDir and getCurrentUserName; they are returned unchanged only
	 * when registered is true and userDir is empty, and saveUserInfo and clearUserInfo reset them
	 * to null.
	 */
	private static String currentDir = null;
	private static String currentUser = null;
	private static String userDir = null;
	private static boolean registered = false;
	private static final String TAG = "m";

	public static int writeUserData(String userName, String userInfo) {
		if (userName == null || userInfo == null)
			return -1;
		File file = null;
		// ensureUserDir creates the root and user folders, so user "u1" writes <root>/u1/u1_c.
		String dirPath = ensureUserDir(userName);
		file = new File(dirPath + '/' + userName + "_c");
		// Deleting first means a short write leaves no stale tail from a longer earlier file. The
		// return value reports -1 if writeFile fails.
		if (file.exists())
			file.delete();
		return writeFile(file, userInfo) == 0 ? 0 : -1;
	}

	public static void setRegistered(boolean state) {
		registered = state;
	}

	public static void setUserDir(String dir) {
		userDir = dir;
	}

	/**
	 * 将用户信息写入用户配置文件
	 * 
	 * @param userName
	 *            用户名
	 * @param userInfo
	 *            json格式的用户信息
	 * @return 操作是否成功 0：成功，-1：失败
	 */
	public static int saveUserInfo(String userName, String userInfo) {
		if (userName == null || userInfo == null)
			return -1;
		// Reset so that, in the registered case with no userDir, the current-dir and current-user
		// getters return null instead of the previous user's values.
		currentDir = null;
		currentUser = null;
		File file = null;
		String dirPath = getRootDir();
		file = new File(dirPath + '/' + UserInfoStore.USER_FILE_NAME);
		if (file.exists())
			file.delete();
		return writeFile(file, userInfo) == 0 ? 0 : -1;
	}

	/**
	 * 获取本地用户信息
	 */
	public static String getUserInfo() {
		String dirPath = getRootDir();
		File file = new File(dirPath + '/' + UserInfoStore.USER_FILE_NAME);
		// Stays null when user_c is missing or cannot be read, which callers treat like an empty
		// record.
		String userInfo = null;
		if (file.exists()) {
			try {
				userInfo = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	public static String getPublicDir() {
		String dirPath = getRootDir();
		dirPath = dirPath + "/public";
		File file = new File(dirPath);
		if (!file.exists())
			file.mkdirs();
		return file.getAbsolutePath();
	}

	/**
	 * 获取当前用户存储文件的文件夹路径 用户已经登录，返回该用户的存储文件夹路径 用户没有登录，返回public文件夹路径
	 * 
	 * @return 当前用户存储文件的文件夹路径
	 */
	public static String getCurrentDir() {
		String dirPath = getRootDir();
		// Registered: use userDir; if it is null or empty, currentDir is returned as left by an
		// earlier call.
		if (registered) {
			if (userDir != null && userDir.length() > 0) {
				File file = new File(dirPath + "/" + userDir);
				if (!file.exists())
					file.mkdirs();
				currentDir = file.getAbsolutePath();
			}
		} else {
			// Unregistered: default to <root>/public, then switch to <root>/<username> when user_c
			// names a user, e.g. {"username":"u1"} gives <root>/u1.
			String userInfo = getUserInfo();
			File pubFile = new File(dirPath + "/public");
			if (!pubFile.exists())
				pubFile.mkdirs();
			currentDir = pubFile.getAbsolutePath();
			if (userInfo == null || userInfo.length() == 0) {

			} else {
				String owner = getJsonValue(userInfo, "username");
				if (owner != null && owner.length() > 0) {
					File file = new File(dirPath + "/" + owner);
					if (!file.exists())
						file.mkdirs();
					currentDir = file.getAbsolutePath();
				}
			}
		}
		return currentDir;
	}

	public static String getCurrentUserName() {
		if (registered) {
			if (userDir != null && userDir.length() > 0)
				currentUser = userDir;
		} else {
			// Default when user_c is missing, unreadable or has no username; getJsonValue yields
			// an empty string for a missing key, hence the length check.
			currentUser = "unRegister";
			String userInfo = getUserInfo();
			if (userInfo != null && userInfo.length() > 0) {
				String owner = getJsonValue(userInfo, "username");
				if (owner != null && owner.length() > 0) {
					currentUser = owner;
				}
			}
		}
		return currentUser;
	}

	/**
	 * 清除本地用户信息
	 * 
	 * @return 0
	 */
	public static int clearUserInfo() {
		// Unlike deleteUserInfo, this also clears the cached directory and user name; it always
		// returns 0.
		String dirPath = getRootDir();
		File file = new File(dirPath + '/' + UserInfoStore.USER_FILE_NAME);
		if (file.exists()) {
			file.delete();
		}
		currentDir = null;
		currentUser = null;
		return 0;
	}

	public static String getUid(String userName, String type) {
		String dirPath = ensureUserDir(userName);
		File file = new File(dirPath + '/' + userName + "_c");
		String uid = null;
		if (file.exists()) {
			String userInfo;
			try {
				// A missing file gives null; a read failure is printed and also gives null.
				userInfo = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (userInfo != null) {
				String regCode = getJsonValue(userInfo, "regcode");
				Security sc = new Security();
				// type must be a decimal integer: Integer.parseInt throws NumberFormatException
				// otherwise, and nothing here catches it. The string Security returns is handed to
				// QueryParams, and its first uid value is the result.
				String result = sc.BindingInfo(regCode, Integer.parseInt(type));
				QueryParams qp = new QueryParams();
				qp.parseQuery(result);
				uid = qp.getFirstValue("uid");
			}
		}
		return uid;
	}

	public static String getUsername(String userName, String key) {
		String dirPath = ensureUserDir(userName);
		File file = new File(dirPath + '/' + userName + "_c");
		String username = null;
		if (file.exists()) {
			String userInfo;
			try {
				userInfo = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (userInfo != null) {
				// Read from the per-user file, not from user_c.
				username = getJsonValue(userInfo, "username");
			}
		}
		return username;
	}

	public static String getLibInfo(String userName, String bookCode) {
		String dirPath = ensureUserDir(userName);
		File file = new File(dirPath + '/' + userName + "_c");
		String libInfo = null;
		if (file.exists()) {
			String userInfo;
			try {
				userInfo = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (userInfo != null) {
				String base64 = getJsonValue(userInfo, "libinfo");
				String username = getJsonValue(userInfo, "username");
				Security sc = new Security();
				// The stored libinfo and username fields are passed with bookCode to
				// Security.UlibInfo, whose result is returned as is.
				libInfo = sc.UlibInfo(base64, username, bookCode);
			}
		}
		return libInfo;
	}

	public static String getRegCode(String userName, String extra) {
		String dirPath = ensureUserDir(userName);
		File file = new File(dirPath + '/' + userName + "_c");
		String regCode = null;
		if (file.exists()) {
			String userInfo;
			try {
				userInfo = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (userInfo != null) {
				regCode = getJsonValue(userInfo, "regcode");
			}
		}
		return regCode;
	}

	public static String getBindingInfo(String userName, String bookCode) {
		String dirPath = ensureUserDir(userName);
		File file = new File(dirPath + '/' + userName + "_c");
		String attach = null;
		if (file.exists()) {
			String userInfo;
			try {
				userInfo = readFile(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (userInfo != null) {
				String regCode = getJsonValue(userInfo, "regcode");
				Security sc = new Security();
				// bookCode is parsed as an int, so a non-numeric code throws
				// NumberFormatException; the regcode field goes to the same Security.BindingInfo
				// call that getUid uses.
				attach = sc.BindingInfo(regCode, Integer.parseInt(bookCode));
			}
		}
		return attach;
	}

	private static String ensureUserDir(String userName) {
		String dirPath = getRootDir();
		File rootDir = new File(dirPath);
		if (!rootDir.exists())
			rootDir.mkdirs();
		// File drops the trailing slash, so callers get a path without one and append '/'
		// themselves; mkdir suffices because the root was just created.
		dirPath = dirPath + '/' + userName + '/';
		File file = new File(dirPath);
		if (!file.exists())
			file.mkdir();
		return file.getAbsolutePath();
	}

	public static String getRootDir() {
		// Creates the root on first use; every file path in this class is built from the absolute
		// path returned here.
		String dirPath = AppConstants.USER_ROOT_DIR;
		File file = new File(dirPath);
		if (!file.exists())
			file.mkdirs();
		return file.getAbsolutePath();
	}

	private static int writeFile(File file, String str) {
		if (file == null)
			return -1;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// getBytes uses the platform default charset, the same one readFile decodes with, so
			// text round-trips.
			fos.write(str.getBytes());
			fos.close();
			// Returns 0 on success, -1 for a null file and -2 when opening or writing throws; the
			// second close in finally has no further effect.
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -2;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String readFile(String path) throws Exception {
		// Throws FileNotFoundException for a missing path; callers here check exists first and
		// catch the rest.
		byte[] data = readStream(new FileInputStream(path));
		return new String(data);
	}

	/**
	 * Reads the whole stream into memory in 1 KB chunks. Both streams are closed even if a read
	 * fails.
	 */
	private static byte[] readStream(FileInputStream fis) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			bos.close();
			fis.close();
		}
		return bos.toByteArray();
	}

	private static String getJsonValue(String json, String key) {
		JSONObject jsonObject;
		String value = null;
		try {
			jsonObject = new JSONObject(json);
			// optString returns an empty string for a missing key; invalid JSON is printed and
			// yields null, so callers must handle both.
			value = jsonObject.optString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value;
	}

	public static void deleteUserInfo() {
		String path = getRootDir();

		if (path == null) {
			Log.e(TAG, "deleteCurUserInfo failed! ConstantModule.USER_ROOT_DIR is null");
			return;
		}

		// Deletes only user_c; currentDir and currentUser keep their cached values.
		File file = new File(path + '/' + UserInfoStore.USER_FILE_NAME);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 读取设置项
	 */
	public static String getSettingString(Context context, String key) {
		// All three readers use the "settings" file and default to an empty string, -1 or false
		// when the key is absent.
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static int getSettingInt(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sp.getInt(key, -1);
	}

	public static boolean getSettingBoolean(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	/**
	 * 写入设置项
	 */
	public static void putSettingString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously; its success result is ignored.
		editor.commit();
	}

	public static void putSettingInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putSettingBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putPreferenceValue(Context context, String n, String key, Object value) {
		// value must be non-null, since getClass is called on it. Dispatch goes by lowercased
		// class name, so only Integer, Boolean, String, Float and Long are stored; any other type,
		// such as Double, adds nothing before commit.
		String type = value.getClass().getName().toLowerCase(Locale.ROOT);
		SharedPreferences preferences = context.getSharedPreferences(n, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		if ("java.lang.integer".equals(type)) {
			edit.putInt(key, (Integer) value);
		} else if ("java.lang.boolean".equals(type)) {
			edit.putBoolean(key, (Boolean) value);
		} else if ("java.lang.string".equals(type)) {
			edit.putString(key, (String) value);
		} else if ("java.lang.float".equals(type)) {
			edit.putFloat(key, (Float) value);
		} else if ("java.lang.long".equals(type)) {
			edit.putLong(key, (Long) value);
		}
		edit.commit();
	}

	public static int getPreferenceInt(Context context, String n, String key) {
		final SharedPreferences preferences = context.getSharedPreferences(n, Context.MODE_PRIVATE);
		// An absent key gives 0, the same as getInt's default.
		if (!preferences.contains(key)) {
			return 0;
		}
		return preferences.getInt(key, 0);
	}

	public static String getPreferenceString(Context c, String n, String key) {
		// Absent keys give an empty string here and false in getPreferenceBoolean.
		return c.getSharedPreferences(n, Context.MODE_PRIVATE).getString(key, "");
	}

	public static boolean getPreferenceBoolean(Context c,String n, String key) {
		return c.getSharedPreferences(n, Context.MODE_PRIVATE).getBoolean(key, false);
	}
}
