/*
 * Caches news items for one RSS site in its own SQLite table, named "site" plus the site id, and
 * maps rows to and from RssSiteInfo. getInstance keeps one object per site id in a static map, and
 * the constructor asks RssCacheManager to create that site's table before any query runs. Reads
 * use the readable database and signal failure with an empty list, null or false. Writes use
 * openDatabase and are synchronized on the per-site object. save picks update or insert by first
 * calling exists, and addReader rebuilds the reader column from the value findById reads.
 */
package com.elnoren.mobile.rss.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.RssSiteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 站点新闻缓存
 */
public class SiteNewsDao {
	/**
	 * Shared helper from RssCacheManager.getInstance; every read and write in this class gets its
	 * database from it.
	 */
	private RssCacheManager dbHelper;
	/**
	 * Suffix of the table name. Every query wraps "site" + siteId in double quotes, so the whole
	 * string is used as one quoted identifier.
	 */
	private String siteId;
	/* 站点缓存map */
	private static Map<String, SiteNewsDao> siteCaches;

	/**
	 * Runs once per site id, through getInstance. It asks the helper to create this site's table
	 * on the opened database.
	 */
	private SiteNewsDao(Context context, String siteId) {
		dbHelper = RssCacheManager.getInstance(context);
		this.siteId = siteId;
		dbHelper.createSiteTable(dbHelper.openDatabase(), siteId);
	}

	/**
	 * 获取每个站点推送新闻的数据库操作管理对象，使用单例模式。
	 */
	public synchronized static SiteNewsDao getInstance(Context context,
			String siteId) {
		// The map is created lazily on first call. Because the method is static synchronized, the
		// lookup and put below cannot interleave, so two callers with the same site id share one
		// object.
		if (siteCaches == null){
			siteCaches = new HashMap<String, SiteNewsDao>();			
		}
		SiteNewsDao dao = siteCaches.get(siteId);
		if (dao == null) {
			// The application context is passed on rather than the caller's, because this object
			// stays in a static map for the rest of the process.
			dao = new SiteNewsDao(context.getApplicationContext(), siteId);
			siteCaches.put(siteId, dao);
		}
		return dao;
	}

	/**
	 * 读取所有的新闻准备展示
	 * 
	 * @return 该站点所有新闻
	 */
	public List<RssSiteInfo> getAll() {
		// Returns null, not an empty list, when the database is not open, so callers must tell
		// that apart from an empty table.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		List<RssSiteInfo> siteInfoList = new ArrayList<RssSiteInfo>();
		Cursor c = null;
		try {
			// Sorts newest first by pubData with no rowid tie-break. Rows with equal pubData may
			// therefore come in any order, unlike in getPage and getLatest.
			c = db.query("\"site" + siteId + "\"", null, null, null, null,
					null, "pubData desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed query is only logged, and the caller gets an empty list as if the table had no
		// rows.
		if (c == null) {
			return siteInfoList;
		}

		if (c.getCount() == 0) {
			c.close();
			return siteInfoList;
		}

		while (c.moveToNext()) {
			siteInfoList.add(readRow(c));
		}
		c.close();
		return siteInfoList;
	}
	
	/**
	 * 取得数据的总数
	 */
	public int count3() {
		// Returns 0 when the table is empty, and also when the database is closed or the query
		// fails.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen())
			return 0;
		String selection = "select count(*) from " + "\"site" + siteId + "\"";
		Cursor c = null;
		try {
			c = db.rawQuery(selection, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null)
			return 0;
		int count = 0;
		if (c.moveToFirst())
			count = c.getInt(0);

		c.close();
		return count;
	}

	/**
	 * 分页查询
	 * 
	 * @param pageIndex
	 *            页码
	 * @param pageSize
	 *            每页多少条
	 */
	public List<RssSiteInfo> getPage(int pageIndex, int pageSize) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen())
			return null;
		List<RssSiteInfo> siteInfoList = new ArrayList<RssSiteInfo>();
		// pageIndex starts at 0. For example, getPage(2, 20) skips 40 rows and returns rows 41 to
		// 60.
		int offset = pageIndex * pageSize;
		String limit = " limit " + pageSize + " offset " + offset;
		// rowid breaks ties among equal pubData values, so successive pages cut one fixed order as
		// long as the table does not change between calls.
		String sql = "select * from \"site" + siteId + "\" order by pubData desc, rowid" + limit;
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null)	return siteInfoList;
		
		if (c.getCount() == 0) {
			c.close();
			return siteInfoList;
		}

		while (c.moveToNext()) {
			siteInfoList.add(readRow(c));
		}
		c.close();
		return siteInfoList;
	}

	/**
	 * Reads each column by name from the cursor's current row. The column set mirrors
	 * toContentValues, so a column added there must also be read here.
	 */
	private RssSiteInfo readRow(Cursor c) {
		RssSiteInfo siteInfo = new RssSiteInfo();
		siteInfo.setId(c.getString(c.getColumnIndex("newsID")));
		siteInfo.setTitle(c.getString(c.getColumnIndex("title")));
		siteInfo.setCover(c.getString(c.getColumnIndex("cover")));
		siteInfo.setPubData(c.getString(c.getColumnIndex("pubData")));
		siteInfo.setArticle(c.getString(c.getColumnIndex("article")));
		siteInfo.setArticleLink(c.getString(c.getColumnIndex("articleLink")));
		siteInfo.setAbstracts(c.getString(c.getColumnIndex("abstract")));
		siteInfo.setResourceType(c.getInt(c.getColumnIndex("resourceType")));
		siteInfo.setInsertTime(c.getLong(c.getColumnIndex("insertTime")));
		siteInfo.setAlreadyReadedUsers(c.getString(c
				.getColumnIndex("alreadyreadedusers")));
		siteInfo.setSource(c.getString(c.getColumnIndex("source")));
		siteInfo.setSourceUrl(c.getString(c.getColumnIndex("sourceUrl")));
		siteInfo.setVersion(c.getInt(c.getColumnIndex("version")));
		siteInfo.setReversion(c.getString(c.getColumnIndex("reversion")));
		return siteInfo;
	}

	/**
	 * 获取N 条最新的纪录 最新的纪录必须上上面
	 */
	public List<RssSiteInfo> getLatest(int page) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen())
			return null;
		List<RssSiteInfo> siteInfoList = new ArrayList<RssSiteInfo>();
		Cursor c = null;
		// Runs the same query as getPage with pageIndex 0, and the argument is the row count:
		// getLatest(10) returns the ten newest rows.
		final int pageSize = page;
		String limit = " limit " + pageSize + " offset 0";
		String sql = "select * from \"site" + siteId + "\" order by pubData desc, rowid" + limit;
		
		try {
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null)	return siteInfoList;
		
		if (c.getCount() == 0) {
			c.close();
			return siteInfoList;
		}

		while (c.moveToNext()) {
			siteInfoList.add(readRow(c));
		}
		c.close();
		return siteInfoList;
	}

	/**
	 * 检查表中是否存在该新闻
	 */
	public boolean exists(String newsId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen())
			return false;

		Cursor c = null;

		try {
			// newsId is bound as an argument rather than placed in the SQL text. String.valueOf
			// turns a null id into the text "null".
			c = db.query("\"site" + siteId + "\"", null, "newsID = ?",
					new String[] { String.valueOf(newsId) }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null)
			return false;
		int count = c.getCount();
		c.close();
		return count > 0 ? true : false;
	}

	/**
	 * 根据ID查询
	 */
	public RssSiteInfo findById(String newsId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen())
			return null;

		Cursor c = null;

		try {
			c = db.query("\"site" + siteId + "\"", null, "newsID = ?",
					new String[] { String.valueOf(newsId) }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null)
			return null;

		if (c.getCount() == 0) {
			c.close();
			return null;
		}

		RssSiteInfo siteInfo = null;
		// Only the first match is read; any further rows with the same newsID are ignored.
		if (c.moveToFirst()) {
			siteInfo = readRow(c);
		}
		c.close();

		return siteInfo;
	}

	/**
	 * 保存一条新闻，存在则更新，不存在则插入
	 */
	public boolean save(RssSiteInfo rssSiteInfo) {
		// A missing id returns false before any query runs, since exists, update and findById all
		// key on newsID.
		if (rssSiteInfo == null || rssSiteInfo.getId() == null) {
			return false;
		}
		// The existence check and the write that follows are separate calls, and save itself is
		// not synchronized.
		if (exists(rssSiteInfo.getId())) {
			return update(rssSiteInfo);
		}

		return insert(rssSiteInfo);
	}

	/**
	 * 插入一条新闻
	 */
	public synchronized boolean insert(RssSiteInfo rssSiteInfo) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen())
			return false;

		try {
			ContentValues values = toContentValues(rssSiteInfo);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
			// success. Exceptions are logged and also give false.
			long insertId = db.insert("\"site" + siteId + "\"", null, values);
			if (insertId > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 构建插入使用ContentValues
	 */
	private ContentValues toContentValues(RssSiteInfo rssSiteInfo) {
		ContentValues values = new ContentValues();
		values.put("newsID", rssSiteInfo.getId());
		values.put("title", rssSiteInfo.getTitle());
		values.put("cover", rssSiteInfo.getCover());
		values.put("pubData", rssSiteInfo.getPubData());
		values.put("article", rssSiteInfo.getArticle());
		values.put("articleLink", rssSiteInfo.getArticleLink());
		values.put("resourceType", rssSiteInfo.getResourceType());
		values.put("alreadyreadedusers", rssSiteInfo.getAlreadyReadedUsers());
		values.put("abstract", rssSiteInfo.getAbstracts());
		values.put("insertTime", rssSiteInfo.getInsertTime());
		values.put("source", rssSiteInfo.getSource());
		values.put("sourceUrl", rssSiteInfo.getSourceUrl());
		values.put("version", rssSiteInfo.getVersion());
		values.put("reversion", rssSiteInfo.getReversion());
		return values;
	}

	/**
	 * 更新一条新闻（不更新 resourceType、alreadyreadedusers、reversion）
	 */
	public synchronized boolean update(RssSiteInfo rssSiteInfo) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen())
			return false;
		// Because those three columns are left out, re-saving an item through save keeps the
		// reader list written by addReader.
		ContentValues values = new ContentValues();
		values.put("newsID", rssSiteInfo.getId());
		values.put("title", rssSiteInfo.getTitle());
		values.put("cover", rssSiteInfo.getCover());
		values.put("pubData", rssSiteInfo.getPubData());
		values.put("article", rssSiteInfo.getArticle());
		values.put("articleLink", rssSiteInfo.getArticleLink());
		values.put("abstract", rssSiteInfo.getAbstracts());
		values.put("insertTime", rssSiteInfo.getInsertTime());
		values.put("source", rssSiteInfo.getSource());
		values.put("sourceUrl", rssSiteInfo.getSourceUrl());
		values.put("version", rssSiteInfo.getVersion());

		try {
			// Returns false when no row has this newsID, so update alone never creates a row.
			int affectedCount = db.update("\"site" + siteId + "\"", values,
					"newsID = ?", new String[] { rssSiteInfo.getId() });
			if (affectedCount > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除一条新闻
	 */
	public synchronized boolean deleteById(String newsId) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen())
			return false;

		try {
			// Gives false both when no row matched and when an error occurred.
			int affectedCount = db.delete("\"site" + siteId + "\"",
					"newsID = ?", new String[] { newsId });
			if (affectedCount > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除所有新闻
	 */
	public synchronized boolean clear() {
		boolean result = false;
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen())
			return result;

		try {
			// A null where-clause deletes every row. An already empty table also gives false,
			// because zero rows were affected.
			int affectedCount = db
					.delete("\"site" + siteId + "\"", null, null);
			if (affectedCount > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 阅读人员 添加List
	 */
	public synchronized boolean addReader(String newsId, String username) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.openDatabase();
		if (!db.isOpen())
			return false;

		ContentValues values = new ContentValues();
		// The new value is built from what findById reads just before. Both steps run inside this
		// synchronized call, so the other writers on this object cannot change the row in between.
		// A name already in the list is appended again.
		values.put("alreadyreadedusers", buildReaderList(newsId, username));
		try {
			int affectedCount = db.update("\"site" + siteId + "\"", values, "newsID = ?",
					new String[] { newsId });
			// If the news item does not exist, buildReaderList still returns a one-name list, but
			// the update matches no row and false comes back.
			if (affectedCount > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 构建用户列表字符串，形如 "user1, user2"（含左右引号）
	 */
	private String buildReaderList(String newsId, String username) {
		StringBuilder builder = new StringBuilder();
		builder.append("\"");
		RssSiteInfo rssSiteInfo = findById(newsId);
		String alreadyReadedUsers = null;
		if (rssSiteInfo != null) {
			alreadyReadedUsers = rssSiteInfo.getAlreadyReadedUsers();
		}

		// The stored value is expected to carry one quote at each end, as written below, and
		// substring drops them. For example, "\"alice\"" plus bob becomes "\"alice, bob\"".
		if (alreadyReadedUsers != null && !alreadyReadedUsers.equals("")) {
			// 截取左右引号
			alreadyReadedUsers = alreadyReadedUsers.substring(1,
					alreadyReadedUsers.length() - 1);
			builder.append(alreadyReadedUsers);
			builder.append(", ");
		}
				
		builder.append(username);
		builder.append("\"");
		return builder.toString();
	}
}
