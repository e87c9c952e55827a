/*
 * Stores per-user settings in the usersetting table, one row per username, passed in and out
 * through RssPagingInfo. getInstance lazily creates a single object, and all its methods share the
 * RssCacheManager helper. insert, update and findByUsername use the same mapping: pageToken to
 * username, totalCount to wifi_only, pageSize to rss_updated, and pageIndex to rss_font_level.
 * save looks the user up with existsUser and then updates or inserts.
 */
package com.elnoren.mobile.rss.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.RssPagingInfo;

/**
 * 个人设置缓存
 */
public class UserSettingDao {
	private RssCacheManager dbHelper;
	private static UserSettingDao instance;
	private UserSettingDao(Context context) {
		dbHelper = RssCacheManager.getInstance(context);
	}

	/**
	 * 获取UserSettingDao
	 */
	public synchronized static UserSettingDao getInstance(Context context) {
		if (instance == null) {
			// The application context is kept because the instance lives in a static field for the
			// life of the process.
			instance = new UserSettingDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 根据用户名查询个人设置或权限..
	 */
	public RssPagingInfo findByUsername(String userName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}

		// Unlike in SiteNewsDao, query exceptions here are not caught and reach the caller.
		Cursor c = db.query("usersetting", null, "username = ?",
				new String[] { userName }, null, null, null);

		if (c == null) {
			return null;
		}

		if (c.getCount() == 0) {
			c.close();
			return null;
		}

		RssPagingInfo rssPagingInfo = new RssPagingInfo();
		// Only the first matching row is read, since save keys each row on username.
		if (c.moveToFirst()) {
			rssPagingInfo.setPageToken(c.getString(c
					.getColumnIndex("username")));
			rssPagingInfo.setTotalCount(c.getInt(c.getColumnIndex("wifi_only")));
			rssPagingInfo.setPageSize(c.getInt(c.getColumnIndex("rss_updated")));
			rssPagingInfo
					.setPageIndex(c.getInt(c.getColumnIndex("rss_font_level")));
		}

		c.close();
		return rssPagingInfo;
	}

	/**
	 * 查看用户是否存在于本地
	 */
	public boolean existsUser(String userName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}

		Cursor c = db.query("usersetting", null, "username = ?",
				new String[] { userName }, null, null, null);

		if (c == null) {
			return false;
		}

		int count = c.getCount();
		c.close();
		return count > 0 ? true : false;
	}

	/**
	 * 保存个人设置，存在则更新，不存在则插入
	 */
	public boolean save(RssPagingInfo rssPagingInfo) {
		// The username carried in pageToken is the key for both this lookup and the update's
		// where-clause.
		if (existsUser(rssPagingInfo.getPageToken())) {
			return update(rssPagingInfo);
		}
		return insert(rssPagingInfo);
	}

	/**
	 * 插入一条个人设置
	 */
	public synchronized boolean insert(RssPagingInfo rssPagingInfo) {
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen()) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("username", rssPagingInfo.getPageToken());
		values.put("wifi_only", rssPagingInfo.getTotalCount());
		values.put("rss_font_level", rssPagingInfo.getPageIndex());
		values.put("rss_updated", rssPagingInfo.getPageSize());
		long id = db.insert("usersetting", null, values);
		// insert returns -1 on failure, so only a positive row id counts as success.
		return id > 0 ? true : false;
	}

	/**
	 * 更新一条个人设置
	 */
	public synchronized boolean update(RssPagingInfo rssPagingInfo) {
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen()) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("username", rssPagingInfo.getPageToken());
		values.put("wifi_only", rssPagingInfo.getTotalCount());
		values.put("rss_font_level", rssPagingInfo.getPageIndex());
		values.put("rss_updated", rssPagingInfo.getPageSize());
		// username is written with the same value it is matched on, so the key stays unchanged.
		int affectWow = db.update("usersetting", values, "username = ?",
				new String[] { rssPagingInfo.getPageToken() });

		return affectWow > 0 ? true : false;
	}

	/**
	 * 清除所有用户设置..
	 */
	public synchronized boolean clearAll() {
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen()) {
			return false;
		}

		// Deletes every user's row, and returns false when the table was already empty.
		int affectRow = db.delete("usersetting", null, null);

		return affectRow > 0 ? true : false;
	}
}
