/*
 * Stores the mail client's local state in SQLite for the signed-in user: failed-operation queue
 * entries, bindings between an outer user id and mailbox login names, server settings, accounts
 * with their folders, mail headers and bodies, and attachment metadata. getInstance returns one
 * shared instance, and init must run before any other call, because it picks the database helper
 * and caches the current user id from preferences. Most mail methods first turn a folder name into
 * a folderId through the folder table, then read or write MailTable rows keyed by uid, folderId
 * and msgUid. Sync code first stores headers as envelope rows and later fills in bodies,
 * recipients and attachments. The readers rebuild Email objects and split the combined isRead
 * column back into seen and replied flags.
 */
package com.elnoren.email.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.FailedQueueInfo;
import com.elnoren.email.bean.FolderBean;
import com.elnoren.email.bean.Recipient;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.bean.User;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.TableSchema;
import com.elnoren.email.enums.ReadReplyStatus;
import com.elnoren.email.enums.TypeSearch;
import com.elnoren.email.service.MailParser;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.HtmlUtils;
import com.elnoren.email.utils.LogUtils2;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.StringUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.InternetAddress;

/**
 * Data access object over the tables named in TableSchema. Its column arrays (FAIL_QUEUE_COLUMNS,
 * ACCOUNT_BIND_COLUMNS, SERVER_COLUMNS, ACCOUNT_COLUMNS, FOLDER_COLUMNS) are read by index
 * throughout, so the index order there must match the writes and reads here.
 */
public class EmailDao implements TableSchema {

	/**
	 * Source of every readable and writable database handle; stays null until init runs, so any
	 * earlier call fails on it.
	 */
	private EmailDbHelper dbHelper;
	/**
	 * Context wrapper passed to a fresh EmailDbHelper in SD-card mode; it stays null in the other
	 * mode.
	 */
	private SdCardDatabaseContext plainHelper;
	/**
	 * Preferences file "spConfigInfo". init reads the user id from it, and the inbox methods read
	 * the inbox folder name from it on every call.
	 */
	private PrefUtils prefs;

	/**
	 * User id cached by init from the "sp_uid" preference. It scopes the failed-queue, folder-id
	 * and mail queries, so a later change to the preference has no effect until init runs again.
	 */
	private int userId;
	/**
	 * Created eagerly when the class loads. getInstance only hands it out, and it has no database
	 * helper until init is called on it.
	 */
	private static EmailDao instance = new EmailDao();

	/** 
	 * @description Initialize the data access
	 * 
	 * @param context context information
	 */
	public void init(Context context) {
		// In SD-card mode each init builds a new EmailDbHelper over an SdCardDatabaseContext made
		// from the application context. Otherwise the shared helper from EmailDbHelper.getInstance
		// is used.
		if (AppConfig.isSdCardMode()) {
			plainHelper = new SdCardDatabaseContext(context.getApplicationContext());
			dbHelper = new EmailDbHelper(plainHelper);
		} else {
			dbHelper = EmailDbHelper.getInstance(context);
		}
		prefs = new PrefUtils(context, "spConfigInfo");
		// The id read here is used as the uid of every failed-queue and mail row this object
		// writes from now on.
		userId = prefs.getInt("sp_uid");
	}

	/**
	 * 
	 * @description Return singleton object
	 *
	 */
	public static synchronized EmailDao getInstance() {
		return instance;
	}

	/**
	 * Upsert keyed on the cached userId, the folder resolved from fName and msgUid. If a row with
	 * that triple exists every column is overwritten, otherwise a new row is added. Each of the
	 * three calls resolves the folder name on its own.
	 */
	public void saveFailedQueue(FailedQueueInfo info, String fName) {
		int num = countFailedQueue(info.getMsgUid(), fName);
		if (num > 0) {
			updateFailedQueue(info, fName);
		} else {
			insertFailedQueue(info, fName);
		}
	}

	/**
	 * Writes all fifteen queue columns in FAIL_QUEUE_COLUMNS order. uid comes from the cached
	 * userId rather than from info, and folderId from the name lookup, which yields 0 when the
	 * folder name is unknown.
	 */
	public void insertFailedQueue(FailedQueueInfo info, String fName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The transaction covers only the one insert. SQLiteDatabase.insert reports a failure by
		// returning -1 instead of throwing, so the commit path is reached either way.
		db.beginTransaction();
		int folderId = queryFolderIdByName(fName);
		ContentValues values = new ContentValues();
		values.put(FAIL_QUEUE_COLUMNS[0], userId);
		values.put(FAIL_QUEUE_COLUMNS[1], folderId);
		values.put(FAIL_QUEUE_COLUMNS[2], info.getMsgId());
		values.put(FAIL_QUEUE_COLUMNS[3], info.getMsgUid());
		values.put(FAIL_QUEUE_COLUMNS[4], info.getIsHasAttach());
		values.put(FAIL_QUEUE_COLUMNS[5], info.getOptType());
		values.put(FAIL_QUEUE_COLUMNS[6], info.getType());
		values.put(FAIL_QUEUE_COLUMNS[7], info.getOptParam1());
		values.put(FAIL_QUEUE_COLUMNS[8], info.getOptParam2());
		values.put(FAIL_QUEUE_COLUMNS[9], info.getOptParam3());
		values.put(FAIL_QUEUE_COLUMNS[10], info.getOptParam4());
		values.put(FAIL_QUEUE_COLUMNS[11], info.getOptParam5());
		values.put(FAIL_QUEUE_COLUMNS[12], info.getOptCount());
		values.put(FAIL_QUEUE_COLUMNS[13], info.getFailTime());
		values.put(FAIL_QUEUE_COLUMNS[14], info.getLastOptTime());
		// The row id returned by insert is discarded, so callers cannot tell whether a row was
		// added.
		db.insert(EmailDbHelper.failQueueTableName, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Overwrites every column of the row matched on the cached userId, the resolved folder and
	 * msgUid. These are the same keys countFailedQueue used, so saveFailedQueue updates exactly
	 * the row it counted.
	 */
	public void updateFailedQueue(FailedQueueInfo info, String fName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int folderId = queryFolderIdByName(fName);
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(FAIL_QUEUE_COLUMNS[0], userId);
		values.put(FAIL_QUEUE_COLUMNS[1], folderId);
		values.put(FAIL_QUEUE_COLUMNS[2], info.getMsgId());
		values.put(FAIL_QUEUE_COLUMNS[3], info.getMsgUid());
		values.put(FAIL_QUEUE_COLUMNS[4], info.getIsHasAttach());
		values.put(FAIL_QUEUE_COLUMNS[5], info.getOptType());
		values.put(FAIL_QUEUE_COLUMNS[6], info.getType());
		values.put(FAIL_QUEUE_COLUMNS[7], info.getOptParam1());
		values.put(FAIL_QUEUE_COLUMNS[8], info.getOptParam2());
		values.put(FAIL_QUEUE_COLUMNS[9], info.getOptParam3());
		values.put(FAIL_QUEUE_COLUMNS[10], info.getOptParam4());
		values.put(FAIL_QUEUE_COLUMNS[11], info.getOptParam5());
		values.put(FAIL_QUEUE_COLUMNS[12], info.getOptCount());
		values.put(FAIL_QUEUE_COLUMNS[13], info.getFailTime());
		values.put(FAIL_QUEUE_COLUMNS[14], info.getLastOptTime());
		// String.valueOf turns a null msgUid into the text "null", which matches only a row stored
		// with that literal text.
		db.update(EmailDbHelper.failQueueTableName, values, "uid = ? and folderId = ? and msgUid = ?",
				new String[] { String.valueOf(userId), String.valueOf(folderId), String.valueOf(info.getMsgUid()) });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Unlike updateFailedQueue, this takes folderId and the uid written into the row from info
	 * itself, so a row read back by the query methods can be written straight back without a
	 * folder-name lookup.
	 */
	public void updateFailedQueueInfo(FailedQueueInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(FAIL_QUEUE_COLUMNS[0], info.getUid());
		values.put(FAIL_QUEUE_COLUMNS[1], info.getFolderId());
		values.put(FAIL_QUEUE_COLUMNS[2], info.getMsgId());
		values.put(FAIL_QUEUE_COLUMNS[3], info.getMsgUid());
		values.put(FAIL_QUEUE_COLUMNS[4], info.getIsHasAttach());
		values.put(FAIL_QUEUE_COLUMNS[5], info.getOptType());
		values.put(FAIL_QUEUE_COLUMNS[6], info.getType());
		values.put(FAIL_QUEUE_COLUMNS[7], info.getOptParam1());
		values.put(FAIL_QUEUE_COLUMNS[8], info.getOptParam2());
		values.put(FAIL_QUEUE_COLUMNS[9], info.getOptParam3());
		values.put(FAIL_QUEUE_COLUMNS[10], info.getOptParam4());
		values.put(FAIL_QUEUE_COLUMNS[11], info.getOptParam5());
		values.put(FAIL_QUEUE_COLUMNS[12], info.getOptCount());
		values.put(FAIL_QUEUE_COLUMNS[13], info.getFailTime());
		values.put(FAIL_QUEUE_COLUMNS[14], info.getLastOptTime());
		// The where clause matches uid against the cached userId, not info.getUid(). For rows
		// returned by queryFailedQueueByFolder or queryAllFailedQueue these are the same, because
		// both queries filter on that userId.
		db.update(EmailDbHelper.failQueueTableName, values, "uid = ? and folderId = ? and msgUid = ?",
				new String[] { String.valueOf(userId), String.valueOf(info.getFolderId()),
						String.valueOf(info.getMsgUid()) });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Resolves a folder name to its folderId for the cached user. If several rows share the name,
	 * the loop keeps the last one the cursor returns, and it returns 0 when none match.
	 */
	private int queryFolderIdByName(String fName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + EmailDbHelper.folderTableName + " where uid=? and folderName=?",
				new String[] { String.valueOf(userId), fName });
		int folderId = 0;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					folderId = cursor.getInt(cursor.getColumnIndex("folderId"));
				}
			}
			cursor.close();
		}
		return folderId;
	}

	/**
	 * Returns how many queue rows match msgUid, the cached user and the folder. saveFailedQueue
	 * only checks whether the result is above zero.
	 */
	public int countFailedQueue(String msgUid, String fName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByName(fName);
		Cursor cursor = db.rawQuery(
				"select * from FailQueueTable where msgUid = '" + msgUid + "'" + " and uid = '" + userId + "'"
						+ " and folderId = '" + folderId + "'",
				null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * The uid column is matched against the uId argument, but the folder is still resolved under
	 * the cached userId. Both must refer to the same user for the intended rows to go. Returns the
	 * number of rows deleted.
	 */
	public int deleteFailedQueueByFolder(String uId, String fName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int folderId = queryFolderIdByName(fName);
		return db.delete(EmailDbHelper.failQueueTableName, "uid = ? and folderId = ?",
				new String[] { String.valueOf(uId), String.valueOf(folderId) });

	}

	/**
	 * Matches msgUid alone, so queue rows with that UID are removed for every user and folder.
	 */
	public int deleteFailedQueueByMsgUid(String msgUid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete(EmailDbHelper.failQueueTableName, "msgUid = ?", new String[] { String.valueOf(msgUid) });
	}

	public List<FailedQueueInfo> queryFailedQueueByFolder(String fName) {
		// Stays null when the folder has no queued rows, so callers must check for null rather
		// than for an empty list.
		List<FailedQueueInfo> list = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByName(fName);
		Cursor cursor = db.rawQuery(
				"select * from FailQueueTable where uid = '" + userId + "'" + " and folderId = " + "'" + folderId + "'",
				null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				list = new ArrayList<FailedQueueInfo>();
				while (cursor.moveToNext()) {
					FailedQueueInfo info = new FailedQueueInfo();
					int uid = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[0]));
					int folderid = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[1]));
					String msgId = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[2]));
					String msgUid = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[3]));
					int isHasAttach = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[4]));
					int optType = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[5]));
					int type = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[6]));
					String optParam1 = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[7]));
					String optParam2 = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[8]));
					String optParam3 = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[9]));
					String optParam4 = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[10]));
					String optParam5 = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[11]));
					int optCount = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[12]));
					// Both time columns are read with getInt into int setters, so they come back
					// unchanged only when the stored values fit in an int.
					int failTime = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[13]));
					int lastOptTime = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[14]));
					info.setUid(uid);
					info.setFolderId(folderid);
					info.setMsgId(msgId);
					info.setMsgUid(msgUid);
					info.setIsHasAttach(isHasAttach);
					info.setOptType(optType);
					info.setType(type);
					info.setOptParam1(optParam1);
					info.setOptParam2(optParam2);
					info.setOptParam3(optParam3);
					info.setOptParam4(optParam4);
					info.setOptParam5(optParam5);
					info.setOptCount(optCount);
					info.setFailTime(failTime);
					info.setLastOptTime(lastOptTime);
					list.add(info);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Same row mapping as queryFailedQueueByFolder, but across all folders of the cached user. It
	 * also returns null, not an empty list, when nothing is queued.
	 */
	public List<FailedQueueInfo> queryAllFailedQueue() {
		List<FailedQueueInfo> list = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from FailQueueTable where uid = '" + userId + "'", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				list = new ArrayList<FailedQueueInfo>();
				while (cursor.moveToNext()) {
					FailedQueueInfo info = new FailedQueueInfo();
					int uid = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[0]));
					int folderId = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[1]));
					String msgId = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[2]));
					String msgUid = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[3]));
					int isHasAttach = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[4]));
					int optType = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[5]));
					int type = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[6]));
					String optParam1 = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[7]));
					String optParam2 = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[8]));
					String optParam3 = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[9]));
					String optParam4 = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[10]));
					String optParam5 = cursor.getString(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[11]));
					int optCount = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[12]));
					int failTime = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[13]));
					int lastOptTime = cursor.getInt(cursor.getColumnIndex(FAIL_QUEUE_COLUMNS[14]));
					info.setUid(uid);
					info.setFolderId(folderId);
					info.setMsgId(msgId);
					info.setMsgUid(msgUid);
					info.setIsHasAttach(isHasAttach);
					info.setOptType(optType);
					info.setType(type);
					info.setOptParam1(optParam1);
					info.setOptParam2(optParam2);
					info.setOptParam3(optParam3);
					info.setOptParam4(optParam4);
					info.setOptParam5(optParam5);
					info.setOptCount(optCount);
					info.setFailTime(failTime);
					info.setLastOptTime(lastOptTime);
					list.add(info);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Upsert keyed on studyUid and loginName. An existing binding has only its current flag
	 * changed, and its uid and delete flag stay as first inserted.
	 */
	public void saveAccountBind(AccountBind bind) {
		int num = countAccountBind(bind.getStudyUid(), bind.getLoginName());
		if (num > 0) {
			updateAccountBindCurrent(bind);
		} else {
			insertAccountBind(bind);
		}
	}

	/**
	 * Inserts all five binding columns from bind, in ACCOUNT_BIND_COLUMNS order.
	 */
	public void insertAccountBind(AccountBind bind) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(ACCOUNT_BIND_COLUMNS[0], bind.getStudyUid());
		values.put(ACCOUNT_BIND_COLUMNS[1], bind.getUid());
		values.put(ACCOUNT_BIND_COLUMNS[2], bind.getLoginName());
		values.put(ACCOUNT_BIND_COLUMNS[3], bind.getDelete());
		values.put(ACCOUNT_BIND_COLUMNS[4], bind.getCurrent());
		db.insert("AccountBindTable", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Only this binding's flag is written, with no transaction. Other bindings of the same
	 * studyUid keep their own flags, and queryCurrentLoginName then returns whichever flagged row
	 * the cursor yields last.
	 */
	public void updateAccountBindCurrent(AccountBind bind) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ACCOUNT_BIND_COLUMNS[4], bind.getCurrent());
		db.update("AccountBindTable", values, "studyUid = ? and loginName = ?",
				new String[] { bind.getStudyUid(), bind.getLoginName() });
	}

	private int countAccountBind(String studyUid, String loginName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// the row updateAccountBindCurrent updates: another user's binding of the address is not it
		Cursor cursor = db.rawQuery("select * from AccountBindTable where studyUid = ? and loginName = ?",
				new String[] { studyUid, loginName });
		// Any count above zero is enough, because saveAccountBind only branches on existence.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 
	 * @description Query account binding information by uid
	 * 
	 * @param uid user id
	 * @return account binding information
	 */
	public synchronized List<User> queryUsersByStudyUid(String uid) {
		// Returns null when the studyUid has no bindings. Each User carries only the login name
		// and no other binding column. This is the only DAO method synchronized on the instance.
		List<User> list = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from AccountBindTable where studyUid = " + uid, null);
		if (cursor.getCount() > 0) {
			list = new ArrayList<User>();
			while (cursor.moveToNext()) {
				User user = new User();
				user.setLoginName(cursor.getString(cursor.getColumnIndex(ACCOUNT_BIND_COLUMNS[2])));
				list.add(user);
			}
		}
		cursor.close();
		return list;
	}

	/** 
	 * @description Query the currently logged in mailbox account
	 * 
	 * @param uId user id
	 * @return currently logged in mailbox account
	 */
	public String queryCurrentLoginName(String uId) {
		// Returns null when no binding of uId has isCurrent = 1, and the last matching row when
		// several do.
		String loginName = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from AccountBindTable where studyUid = '" + uId + "' and isCurrent = 1", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				loginName = cursor.getString(cursor.getColumnIndex(ACCOUNT_BIND_COLUMNS[2]));
			}
		}
		cursor.close();
		return loginName;
	}

	/** 
	 * @description Query multiple binding relationships for the same UID
	 * 
	 * @param uId user id
	 * @return return the set of account binding information of the specified UID
	 */
	public List<AccountBind> queryAccountBinds(String uId) {
		// Unlike queryUsersByStudyUid, this always returns a list, which is empty when the id has
		// no bindings.
		List<AccountBind> list = new ArrayList<AccountBind>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from AccountBindTable where studyUid = '" + uId + "'", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				AccountBind bind = new AccountBind();
				bind.setStudyUid(cursor.getString(cursor.getColumnIndex(ACCOUNT_BIND_COLUMNS[0])));
				bind.setUid(cursor.getInt(cursor.getColumnIndex(ACCOUNT_BIND_COLUMNS[1])));
				bind.setLoginName(cursor.getString(cursor.getColumnIndex(ACCOUNT_BIND_COLUMNS[2])));
				bind.setDelete(cursor.getInt(cursor.getColumnIndex(ACCOUNT_BIND_COLUMNS[3])));
				bind.setCurrent(cursor.getInt(cursor.getColumnIndex(ACCOUNT_BIND_COLUMNS[4])));
				list.add(bind);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Removes the binding for this exact pair and returns the number of rows deleted; other
	 * bindings of the same studyUid stay.
	 */
	public int deleteAccountBind(String uid, String loginName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("AccountBindTable", "studyUid = ? and loginName = ?",
				new String[] { uid, loginName });
	}

	/**
	 * @description save server settings 
	 */
	public void saveServerInfo(ServerInfo info) {
		// Upsert keyed on login name alone. A second save for the same login name replaces the
		// whole row, uid included.
		int num = countServerInfo(info.getLoginName());
		if (num > 0) {
			updateServerInfo(info);
		} else {
			insertServerInfo(info);
		}
	}

	/**
	 * @description Insert server settings 
	 */
	public void insertServerInfo(ServerInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		// Password and auth token are written exactly as ServerInfo holds them; nothing here
		// transforms them.
		values.put(SERVER_COLUMNS[0], info.getLoginName());
		values.put(SERVER_COLUMNS[1], info.getPassword());
		values.put(SERVER_COLUMNS[2], info.getConnectionType());
		values.put(SERVER_COLUMNS[3], info.getServerName());
		values.put(SERVER_COLUMNS[4], info.getPort());
		values.put(SERVER_COLUMNS[5], info.getAuthType());
		values.put(SERVER_COLUMNS[6], info.getAuthToken());
		values.put(SERVER_COLUMNS[7], info.getProtocol());
		values.put(SERVER_COLUMNS[8], info.getUid());
		db.insert(EmailDbHelper.serverTableName, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * @description Update server settings 
	 */
	public void updateServerInfo(ServerInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(SERVER_COLUMNS[0], info.getLoginName());
		values.put(SERVER_COLUMNS[1], info.getPassword());
		values.put(SERVER_COLUMNS[2], info.getConnectionType());
		values.put(SERVER_COLUMNS[3], info.getServerName());
		values.put(SERVER_COLUMNS[4], info.getPort());
		values.put(SERVER_COLUMNS[5], info.getAuthType());
		values.put(SERVER_COLUMNS[6], info.getAuthToken());
		values.put(SERVER_COLUMNS[7], info.getProtocol());
		values.put(SERVER_COLUMNS[8], info.getUid());
		// Every column is rewritten, including loginName with the same value it is matched on.
		db.update(EmailDbHelper.serverTableName, values, "loginName=?", new String[] { info.getLoginName() });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * @description Query the number of saved server settings 
	 */
	private int countServerInfo(String loginName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Counts rows with this login name; saveServerInfo only checks whether the count is zero.
		Cursor cursor = db.rawQuery("select * from ServerTable where loginName = '" + loginName + "'", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * @description Query saved server settings 
	 */
	public ServerInfo queryServerInfo(String loginName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Calls the helper's onOpen hook on the already opened handle before reading; whatever
		// that hook does runs on every lookup.
		dbHelper.onOpen(db);
		// Stays null when no row has the login name. With duplicates, each row overwrites the
		// fields, so the last row read wins.
		ServerInfo info = null;
		Cursor cursor = db.rawQuery("select * from ServerTable where loginName = '" + loginName + "'", null);
		if (cursor.getCount() > 0) {
			info = new ServerInfo();
			while (cursor.moveToNext()) {
				info.setLoginName(cursor.getString(cursor.getColumnIndex(SERVER_COLUMNS[0])));
				info.setPassword(cursor.getString(cursor.getColumnIndex(SERVER_COLUMNS[1])));
				info.setConnectionType(cursor.getInt(cursor.getColumnIndex(SERVER_COLUMNS[2])));
				info.setServerName(cursor.getString(cursor.getColumnIndex(SERVER_COLUMNS[3])));
				info.setPort(cursor.getInt(cursor.getColumnIndex(SERVER_COLUMNS[4])));
				info.setAuthType(cursor.getInt(cursor.getColumnIndex(SERVER_COLUMNS[5])));
				info.setAuthToken(cursor.getString(cursor.getColumnIndex(SERVER_COLUMNS[6])));
				info.setProtocol(cursor.getInt(cursor.getColumnIndex(SERVER_COLUMNS[7])));
				info.setUid(cursor.getInt(cursor.getColumnIndex(SERVER_COLUMNS[8])));
			}
		}

		cursor.close();
		return info;
	}

	/**
	 * 
	 * @description Delete server settings according to user id
	 * 
	 * @param uid user id
	 */
	public void deleteServerInfoByUid(int uid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deletes by the uid column alone, so every server row stored under that uid is removed
		// whatever its login name.
		db.delete(EmailDbHelper.serverTableName, "uid = ?", new String[] { String.valueOf(uid) });

	}

	/**
	 * Registers a login name and syncs its custom folders. A new login name gets an account row,
	 * the default folder set and the given custom folders. A known one keeps its row, loses custom
	 * folders no longer listed and gains new ones. A null or empty user name does nothing.
	 */
	public void saveAccountAndFolders(String user, List<String> folders) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// StringUtils2.isEmpty is assumed here to be true for null as well as for empty text.
		if (!StringUtils2.isEmpty(user)) {
			Cursor cursor = db.rawQuery("select * from AccountTable where loginName='" + user + "'", null);
			// The cursor opened here stays open through the nested calls below and is closed only
			// at the end.
			if (cursor.getCount() == 0) {
				// The account row must exist first, because insertDefaultFolders and the folder
				// methods get the account id from it through queryAccountId; without the row they
				// would file folders under -1.
				insertAccount(user);
				insertDefaultFolders(user);
				// Removes any custom folders already filed under the new account id before the
				// given list is added.
				clearUserFolders(user);
				if (!CollectionUtils.isEmpty(folders)) {
					updateUserFolders(user, folders);
				}
			} else {
				while (cursor.moveToNext()) {
					ContentValues values = new ContentValues();
					// Writes the login name back onto the row it was matched by, so the stored
					// value stays the same.
					values.put(ACCOUNT_COLUMNS[1], user);
					db.update("AccountTable", values, "loginName=?", new String[] { user });
				}
				// Runs before updateUserFolders, so names dropped from the list are deleted and
				// the remaining and new names are then ensured. For example, with stored folders
				// A, B and C and a list of B and D, A and C are deleted and D is inserted.
				removeStaleFolders(user, folders);
				if (!CollectionUtils.isEmpty(folders)) {
					updateUserFolders(user, folders);
				}
			}
			cursor.close();
		}
	}

	/**
	 * Returns null when AccountTable is empty. Each User carries only the login name.
	 */
	public List<User> queryAllAccounts() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<User> list = null;
		Cursor cursor = db.rawQuery("select * from AccountTable", null);
		if (cursor.getCount() > 0) {
			list = new ArrayList<User>();
			while (cursor.moveToNext()) {
				User user = new User();
				user.setLoginName(cursor.getString(cursor.getColumnIndex(ACCOUNT_COLUMNS[1])));
				list.add(user);
			}
		}
		cursor.close();
		return list;
	}


	/**
	 * @description Query email user id
	 * 
	 * @param user login name
	 * @return user id
	 */
	public int queryAccountId(String user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from AccountTable where loginName='" + user + "'", null);
		// Stays -1 when the login name is unknown, and that value then goes on to be used as the
		// uid of any folder rows the callers write. With duplicate rows the last id read wins.
		int folderId = -1;
		while (cursor.moveToNext()) {
			folderId = cursor.getInt(cursor.getColumnIndex(ACCOUNT_COLUMNS[0]));
		}
		cursor.close();
		return folderId;
	}

	/**
	 * Inserts one row for each of the six built-in folders (inbox, drafts, deleted, sent, junk,
	 * outbox) under the account id, using names and type codes from AppConfig. Nothing checks for
	 * existing rows; saveAccountAndFolders calls it only for a login name just added.
	 */
	public boolean insertDefaultFolders(String user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The account row must already exist, or the folders are filed under -1.
		int accountId = queryAccountId(user);
		String inbox = "insert into " + EmailDbHelper.folderTableName + "(uid,folderName,type)" + " values ('" + accountId + "' ,'"
				+ AppConfig.inboxFolderName + "' ,'" + AppConfig.TYPE_INBOX + "')";
		String drafts = "insert into " + EmailDbHelper.folderTableName + "(uid,folderName,type)" + " values ('" + accountId + "' ,'"
				+ AppConfig.draftFolderName + "' ,'" + AppConfig.TYPE_DRAFTS + "')";
		String deleted = "insert into " + EmailDbHelper.folderTableName + "(uid,folderName,type)" + " values ('" + accountId + "' ,'"
				+ AppConfig.deleteFolderName + "' ,'" + AppConfig.TYPE_DELETED + "')";
		String sent = "insert into " + EmailDbHelper.folderTableName + "(uid,folderName,type)" + " values ('" + accountId + "' ,'"
				+ AppConfig.sentFolderName + "' ,'" + AppConfig.TYPE_SENT + "')";
		String spam = "insert into " + EmailDbHelper.folderTableName + "(uid,folderName,type)" + " values ('" + accountId + "' ,'"
				+ AppConfig.junkFolderName + "' ,'" + AppConfig.TYPE_SPAM + "')";
		String outbox = "insert into " + EmailDbHelper.folderTableName + "(uid,folderName,type)" + " values ('" + accountId + "' ,'"
				+ AppConfig.FOLDER_OUTBOX + "' ,'" + AppConfig.TYPE_OUTBOX + "')";

		// The inserts run one by one with no transaction. If one throws, the folders inserted
		// before it stay and the method returns false; for example, a failure on sent leaves
		// inbox, drafts and deleted in place.
		try {
			db.execSQL(inbox);
			db.execSQL(drafts);
			db.execSQL(deleted);
			db.execSQL(sent);
			db.execSQL(spam);
			db.execSQL(outbox);
			return true;
		} catch (SQLException ex) {
			Log.e("db_msg", EmailDbHelper.folderTableName + " _err");
			return false;
		}
	}

	/**
	 * 
	 * @description Insert a user-defined folder
	 * 
	 * @param user name
	 * @param folderName mailbox name
	 */
	public void insertUserFolder(String user, String folderName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// An unknown user gives -1, and the row is still inserted under that uid.
		int accountId = queryAccountId(user);

		// Type 100 marks a user-defined folder. The rename, delete and folder-list methods select
		// only rows with this type, so built-in folders are never touched by them.
		String folder = "insert into " + EmailDbHelper.folderTableName + "(uid,folderName,type)" + " values (? ,? ,'100')";
		try {
			db.execSQL(folder, new Object[] { String.valueOf(accountId), folderName });
		} catch (SQLException ex) {
			Log.e("db_msg", EmailDbHelper.folderTableName + " _err");
		}
	}

	/**
	 * 
	 * @description Modify the name of the user-defined folder
	 * 
	 * @param user mailbox name
	 * @param fromFolder the name of the folder to be modified
	 * @param toFolder modified folder name
	 */
	public void renameUserFolder(String user, String fromFolder, String toFolder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int accountId = queryAccountId(user);

		try {
			ContentValues values = new ContentValues();
			values.put(FOLDER_COLUMNS[1], toFolder);
			// Only the name column changes. Mail rows refer to the folder by folderId, so they
			// stay with the renamed folder. No matching row means nothing changes.
			db.update(EmailDbHelper.folderTableName, values, "uid = ? and folderName = ? and type = ? ",
					new String[] { String.valueOf(accountId), fromFolder, String.valueOf(100) });
		} catch (SQLException ex) {
			Log.e("db_msg", EmailDbHelper.folderTableName + " _err");
		}
	}

	/**
	 * 
	 * @description Delete user-defined folder
	 * 
	 * @param user mailbox name
	 * @param folder the name of the folder to be deleted
	 */
	public void deleteUserFolder(String user, String folder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int accountId = queryAccountId(user);
		try {
			// Removes only the folder row. MailTable and failed-queue rows that carry its folderId
			// are not deleted here.
			db.delete(EmailDbHelper.folderTableName, "uid = ? and folderName = ? and type = ? ",
					new String[] { String.valueOf(accountId), folder, String.valueOf(100) });
		} catch (SQLException ex) {
			Log.e("db_msg", EmailDbHelper.folderTableName + " _err");
		}
	}

	/**
	 * @description Update custom folder path
	 *
	 * @param user mailbox name
	 * @param folders custom folder lists
	 */
	public void updateUserFolders(String user, List<String> folders) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int accountId = queryAccountId(user);
		// Makes sure each listed name exists as a custom folder. A found row has its name set to
		// the same value, and a missing one is inserted. A repeated name in the list is inserted
		// once and found on its second pass.
		for (String f : folders) {
			Cursor cursor = db.rawQuery(
					"select * from FolderTable where uid = '" + accountId + "'" + " and folderName = ?" + " and type = '100'",
					new String[] { f });
			// The lookup binds the folder name as a parameter, so names containing quotes are
			// matched exactly.
			if (cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put(FOLDER_COLUMNS[1], f);
				db.update(EmailDbHelper.folderTableName, values, "uid = ? and folderName = ? and type = ? ",
						new String[] { String.valueOf(accountId), f, String.valueOf(100) });
			} else {
				// The account id is inlined in the SQL, and the folder name is passed as a bind
				// argument.
				String folder = "insert into " + EmailDbHelper.folderTableName + "(uid,folderName,type)" + " values ('" + accountId + "' ,? ,'"
						+ 100 + "')";
				db.execSQL(folder, new Object[] { f });
			}
			cursor.close();
		}
	}

	/**
	 * @description If the custom folder path is changed, delete the specified path
	 *
	 * @param user mailbox name
	 * @param folders custom folder lists
	 */
	private void removeStaleFolders(String user, List<String> folders) {
		// getReadableDatabase normally returns the same writable handle, which is what lets the
		// execSQL deletes below succeed through it.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int accountId = queryAccountId(user);
		Cursor cursor = db.rawQuery(
				"select * from FolderTable where uid = '" + accountId + "'" + " and type = '100'",
				null);
		List<String> dbfolders = new ArrayList<String>();
		if ((cursor != null) && (cursor.getCount() > 0)) {
			while (cursor.moveToNext()) {
				dbfolders.add(cursor.getString(cursor.getColumnIndex("folderName")));
			}
		}
		cursor.close();
		// Nothing is stored and nothing is listed, so there is nothing to compare or delete.
		if (CollectionUtils.isEmpty(dbfolders) && CollectionUtils.isEmpty(folders)) {
			return;
		}
		// A null list skips removeAll, so every stored custom folder counts as stale and is
		// deleted.
		if (folders != null) {
			dbfolders.removeAll(folders);
		}
		// What remains are the stored names absent from the list; each is deleted by name under
		// type 100.
		if (!CollectionUtils.isEmpty(dbfolders)) {
			for (String f : dbfolders) {
				db.execSQL("delete from FolderTable where uid = '" + accountId + "'" + " and type = '100'"
						+ " and folderName = ?", new Object[] { f });
			}
		}
	}

	/**
	 * Deletes every custom folder of the account in one statement, leaving the built-in folder
	 * rows in place.
	 */
	private void clearUserFolders(String user) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int accountId = queryAccountId(user);
		db.execSQL(
				"delete from FolderTable where uid = '" + accountId + "'" + " and type = '100'");
	}

	/**
	 * 
	 * @description List of obtaining user-defined folders according to the user name
	 * 
	 * @param user mailbox name
	 * @return user-defined folder lists
	 */
	public List<FolderBean> queryUserFolders(String user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int uid = queryAccountId(user);
		// Always returns a list, which is empty when the user has no custom folders or when the
		// query throws an SQLException.
		List<FolderBean> list = new ArrayList<FolderBean>();
		String sql = "select * from FolderTable where uid = '" + uid + "'" + " and type = '100'";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					FolderBean folder = new FolderBean();
					int folderId = cursor.getInt(cursor.getColumnIndex(FOLDER_COLUMNS[0]));
					String folderName = cursor.getString(cursor.getColumnIndex(FOLDER_COLUMNS[1]));
					folder.setFolderId(folderId);
					folder.setFullName(folderName);
					// The full name is kept in fullName. Only when it contains folderPrefix
					// followed by a slash is the display name cut to the part after the last
					// slash. For example, folderPrefix + "/Projects/Q1" is shown as "Q1".
					if (folderName.contains(AppConfig.folderPrefix + "/")) {
						folderName = folderName.substring(folderName.lastIndexOf("/") + 1);
					}
					folder.setFolderName(folderName);
					folder.setUid(cursor.getInt(cursor.getColumnIndex(FOLDER_COLUMNS[2])));
					folder.setFolderType(cursor.getInt(cursor.getColumnIndex(FOLDER_COLUMNS[3])));
					folder.setUnReadMailCount(cursor.getInt(cursor.getColumnIndex(FOLDER_COLUMNS[4])));
					list.add(folder);
				}
			}
			cursor.close();
		} catch (SQLException ex) {
			Log.e("db_msg", EmailDbHelper.folderTableName + " _err");
		}
		return list;
	}

	/**
	 * @description Use login name to insert user information
	 */
	public boolean insertAccount(String user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values1 = new ContentValues();
			values1.put(ACCOUNT_COLUMNS[1], user);
			// insert reports a failed insert by returning -1 rather than throwing, and that value
			// is not checked, so true is returned unless some other SQLException escapes.
			db.insert(EmailDbHelper.accountTableName, null, values1);
			return true;
		} catch (SQLException ex) {
			Log.e("db_msg", EmailDbHelper.accountTableName + " _err");
			return false;
		}
	}

	/**
	 * Resolves a folder type code to a folderId under the cached userId. It returns 0 when no
	 * folder has the type, and the last match when several do.
	 */
	public int queryFolderIdByType(int type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from " + EmailDbHelper.folderTableName + " where uid='" + userId + "' and type='" + type + "'",
				null);
		int folderId = 0;
		while (cursor.moveToNext()) {
			folderId = cursor.getInt(cursor.getColumnIndex("folderId"));
		}
		cursor.close();
		return folderId;
	}

	/**
	 * Writes header-only rows for each mail into the named folder, one statement at a time and
	 * without a transaction. An exception from any mail stops the loop and propagates, leaving the
	 * earlier mails saved. Null or empty input returns true.
	 */
	public boolean saveEnvelopes(List<MailParser> mails, String fName) throws Exception {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (mails != null) {
			if (mails.size() != 0) {
				for (int i = 0; i < mails.size(); i++) {
					upsertEnvelope(mails.get(i), db, fName);
				}
				return true;
			}
			return true;
		}
		return true;
	}

	/**
	 * Same loop as saveEnvelopes, but through upsertMail, which marks rows as non-envelopes.
	 * Bodies are written separately by the update methods.
	 */
	public boolean saveMails(List<MailParser> mails, String fName) throws Exception {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (mails != null) {
			if (mails.size() != 0) {
				for (int i = 0; i < mails.size(); i++) {
					upsertMail(mails.get(i), db, fName);
				}
				return true;
			}
			return true;
		}
		return true;
	}

	/**
	 * True when the cached user's folder already holds a row with this msgUid. An unknown folder
	 * name resolves to folderId 0.
	 */
	public boolean isMailExists(String msgUid, String fName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		Cursor cursor = db
				.rawQuery("select * from " + EmailDbHelper.mailTableName + " where uid='" + userId + "' and folderId='" + folderId + "' and msgUid='" + msgUid + "'", null);
		boolean flag = false;
		if ((cursor != null) && (cursor.getCount() > 0)) {
			flag = true;
		}
		cursor.close();
		return flag;
	}

	/**
	 * Same lookup as queryFolderIdByName, but with the user id and an already open handle passed
	 * in, so mail methods reuse their own db. It returns 0 when no folder matches.
	 */
	private int queryFolderIdByUid(int uId, SQLiteDatabase db, String fName) {
		Cursor cursor = db.rawQuery(
				"select * from " + EmailDbHelper.folderTableName + " where uid='" + uId + "' and folderName=?",
				new String[] { fName });
		int folderId = 0;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					folderId = cursor.getInt(cursor.getColumnIndex("folderId"));
				}
			}
			cursor.close();
		}

		return folderId;
	}

	/**
	 * Lists the cached user's custom folders with id, name and type only. It returns null when
	 * there are none, unlike queryUserFolders, which returns an empty list.
	 */
	public List<FolderBean> queryAllUserFolders() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from " + EmailDbHelper.folderTableName + " where uid='" + userId + "'and type= '100'";
		List<FolderBean> list = null;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				list = new ArrayList<FolderBean>();
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex(FOLDER_COLUMNS[0]));
					String name = cursor.getString(cursor.getColumnIndex(FOLDER_COLUMNS[1]));
					int type = cursor.getInt(cursor.getColumnIndex(FOLDER_COLUMNS[3]));
					FolderBean folder = new FolderBean(id, name, type);
					list.add(folder);
				}
			}
		}
		cursor.close();
		return list;
	}

	public String queryLatestMsgUid(String fName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		// Ordering follows how SQLite compares the stored msgUid values. With numeric storage the
		// result is the highest UID; with text storage the comparison goes character by character.
		// Returns null for an empty folder.
		String sql = "select * from MailTable" + " where uid = '" + userId + "'" + " and folderId = '" + folderId + "'"
				+ " order by msgUid desc limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		String msgUid = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				msgUid = cursor.getString(cursor.getColumnIndex("msgUid"));
			}
		}
		cursor.close();
		return msgUid;
	}

	public String queryLatestDateTime(String fName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		// dateTime is stored as "yyyy-MM-dd HH:mm:ss" text with zero-padded fields, most
		// significant first, so descending text order is newest first. Returns null for an empty
		// folder.
		String sql = "select * from MailTable" + " where uid = '" + userId + "'" + " and folderId = '" + folderId + "'"
				+ " order by dateTime desc limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		String datetime = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				datetime = cursor.getString(cursor.getColumnIndex("dateTime"));
			}
		}
		cursor.close();
		return datetime;
	}

	/**
	 * Fills in the full content of mails that already have rows in the folder, matching each by
	 * the UID parsed from the mail itself. A mail with no row changes nothing, because update
	 * touches no rows and nothing is inserted. It returns false only when the database is not
	 * open.
	 */
	public boolean updateMailsByUid(List<MailParser> mails, String fName, long[] msgUids) throws Exception {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		int folderId = queryFolderIdByUid(userId, db, fName);
		for (int i = 0; i < mails.size(); i++) {
			MailParser mail = mails.get(i);
			ContentValues values = new ContentValues();
			int isRead;
			// isNew picks the read variants and isReply picks the replied ones. For example, isNew
			// true with isReply false stores READ_NO_REPLY.
			if (mail.isNew()) {
				if (mail.isReply())
					isRead = ReadReplyStatus.READ_REPLY.getStatus();
				else {
					isRead = ReadReplyStatus.READ_NO_REPLY.getStatus();
				}
			} else if (mail.isReply())
				isRead = ReadReplyStatus.NO_READ_REPLY.getStatus();
			else {
				isRead = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
			}
			String toadd = StringUtils2.formatAddresses(mail.getMailAddress("to"));
			String cc = StringUtils2.formatAddresses(mail.getMailAddress("cc"));
			String bcc = StringUtils2.formatAddresses(mail.getMailAddress("bcc"));
			values.put("cc", cc);
			values.put("toAdd", toadd);
			values.put("bcc", bcc);
			int isStar = mail.isStar() ? 1 : 0;
			values.put("isStar", Integer.valueOf(isStar));
			values.put("body", mail.getMailContent());
			// body keeps the content from getMailContent(), while textBody is the plain text
			// HtmlUtils extracts from getMailContent(0). The search methods match against both
			// columns.
			values.put("textBody", HtmlUtils.extractPlainText(mail.getMailContent(0)));
			int isHtml = mail.isHtml() ? 1 : 0;
			// Old attachment rows for this Message-ID are removed first, so repeated updates do
			// not add duplicates. Attachment rows are keyed by msgId alone, so a message with the
			// same Message-ID in another folder loses its rows too.
			db.delete(EmailDbHelper.attachmentTableName, "msgId = ?",
					new String[] { String.valueOf(mail.getMessageID()) });
			if (mail.hasAttach()) {
				values.put("isHasAttach", Integer.valueOf(1));
				insertAttachments(db, mail);
			} else {
				values.put("isHasAttach", Integer.valueOf(0));
			}
			// isEnvelope 0 marks the row as a full mail. attachmentId, action, status and error
			// are reset on every update, and msgnum takes the mail's current number.
			values.put("isEnvelope", Integer.valueOf(0));
			values.put("isHtml", Integer.valueOf(isHtml));
			values.put("attachmentId", "");
			values.put("isEnvelope", Integer.valueOf(0));
			values.put("isRead", Integer.valueOf(isRead));
			values.put("action", Integer.valueOf(0));
			values.put("status", Integer.valueOf(0));
			values.put("msgnum", Integer.valueOf(mail.getMessageNumber()));
			values.put("error", "");
			long msgUid = Long.parseLong(mail.getUid()); // mails holds no entry for a uid no longer on the server
			String whereClause = "uid=" + userId + " and msgUid=" + msgUid + " and folderId=" + folderId;
			db.update(EmailDbHelper.mailTableName, values, whereClause, null);
		}
		return true;
	}

	public boolean updateMailByMsgNum(MailParser mail, String fName, int msgNumber) throws Exception {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		ContentValues values = new ContentValues();
		int isRead;
		if (mail.isNew()) {
			if (mail.isReply())
				isRead = ReadReplyStatus.READ_REPLY.getStatus();
			else {
				isRead = ReadReplyStatus.READ_NO_REPLY.getStatus();
			}
		} else if (mail.isReply())
			isRead = ReadReplyStatus.NO_READ_REPLY.getStatus();
		else {
			isRead = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
		}
		if (mail.isStar())
			values.put("isStar", Integer.valueOf(1));
		else {
			values.put("isStar", Integer.valueOf(0));
		}
		String toadd = StringUtils2.formatAddresses(mail.getMailAddress("to"));
		String cc = StringUtils2.formatAddresses(mail.getMailAddress("cc"));
		String bcc = StringUtils2.formatAddresses(mail.getMailAddress("bcc"));
		values.put("cc", cc);
		values.put("toAdd", toadd);
		values.put("bcc", bcc);
		values.put("body", mail.getMailContent());
		values.put("textBody", HtmlUtils.extractPlainText(mail.getMailContent(0)));
		int isHtml = mail.isHtml() ? 1 : 0;
		db.delete(EmailDbHelper.attachmentTableName, "msgId = ?",
				new String[] { String.valueOf(mail.getMessageID()) });
		if (mail.hasAttach()) {
			values.put("isHasAttach", Integer.valueOf(1));
			insertAttachments(db, mail);
		} else {
			values.put("isHasAttach", Integer.valueOf(0));
		}
		values.put("isEnvelope", Integer.valueOf(0));
		values.put("isHtml", Integer.valueOf(isHtml));
		values.put("attachmentId", "");
		values.put("isEnvelope", Integer.valueOf(0));
		values.put("isRead", Integer.valueOf(isRead));
		values.put("action", Integer.valueOf(0));
		values.put("status", Integer.valueOf(0));
		values.put("msgnum", Integer.valueOf(mail.getMessageNumber()));
		values.put("error", "");
		// The row is found by the msgNumber the caller passes, but msgnum is rewritten from
		// mail.getMessageNumber(). So a row located by its old number ends up holding the mail's
		// current one.
		String whereClause = "uid=" + userId + " and msgnum=" + msgNumber + " and folderId=" + folderId;
		db.update(EmailDbHelper.mailTableName, values, whereClause, null);
		return true;
	}

	public boolean updateMailByUid(MailParser mail, String fName, long msgUid) throws Exception {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		ContentValues values = new ContentValues();
		int isRead;
		if (mail.isNew()) {
			if (mail.isReply())
				isRead = ReadReplyStatus.READ_REPLY.getStatus();
			else {
				isRead = ReadReplyStatus.READ_NO_REPLY.getStatus();
			}
		} else if (mail.isReply())
			isRead = ReadReplyStatus.NO_READ_REPLY.getStatus();
		else {
			isRead = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
		}
		if (mail.isStar())
			values.put("isStar", Integer.valueOf(1));
		else {
			values.put("isStar", Integer.valueOf(0));
		}
		String toadd = StringUtils2.formatAddresses(mail.getMailAddress("to"));
		String cc = StringUtils2.formatAddresses(mail.getMailAddress("cc"));
		String bcc = StringUtils2.formatAddresses(mail.getMailAddress("bcc"));
		values.put("cc", cc);
		values.put("toAdd", toadd);
		values.put("bcc", bcc);
		values.put("body", mail.getMailContent());
		values.put("textBody", HtmlUtils.extractPlainText(mail.getMailContent(0)));
		int isHtml = mail.isHtml() ? 1 : 0;
		db.delete(EmailDbHelper.attachmentTableName, "msgId = ?",
				new String[] { String.valueOf(mail.getMessageID()) });
		if (mail.hasAttach()) {
			values.put("isHasAttach", Integer.valueOf(1));
			insertAttachments(db, mail);
		} else {
			values.put("isHasAttach", Integer.valueOf(0));
		}
		values.put("isEnvelope", Integer.valueOf(0));
		values.put("isHtml", Integer.valueOf(isHtml));
		values.put("attachmentId", "");
		values.put("isEnvelope", Integer.valueOf(0));
		values.put("isRead", Integer.valueOf(isRead));
		values.put("action", Integer.valueOf(0));
		values.put("status", Integer.valueOf(0));
		values.put("msgnum", Integer.valueOf(mail.getMessageNumber()));
		values.put("error", "");
		// Same values as updateMailsByUid, but the UID in the where clause comes from the caller
		// rather than from the mail.
		String whereClause = "uid=" + userId + " and msgUid=" + msgUid + " and folderId=" + folderId;
		db.update(EmailDbHelper.mailTableName, values, whereClause, null);
		return true;
	}

	/**
	 * A null attachment is ignored. The path is written to every attachment row of the message
	 * with this file name, so attachments that share a name all get the same path.
	 */
	public void updateAttachmentPath(String msgId, Attachment attach) {
		if (attach == null)
			return;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("localPath", attach.getFilePath());
		db.update(EmailDbHelper.attachmentTableName, values, "msgId = ? and attachName = ?", new String[] { String.valueOf(msgId), attach.getFileName() });
	}

	private void insertAttachments(SQLiteDatabase db, MailParser mail) throws Exception {
		// One ContentValues is reused for every attachment. It is safe only because each key,
		// remoteUrl in both branches included, is set again on every pass.
		ContentValues values = new ContentValues();
		ArrayList<Attachment> list = mail.getAttachmentArrayList();
		if (!CollectionUtils.isEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				Attachment a = list.get(i);
				values.put("msgId", mail.getMessageID());
				values.put("attachName", a.getFileName());
				values.put("localPath", a.getFilePath());
				// remoteUrl holds the size, with ",cid" appended for inline parts; for example,
				// size 2048 with cid img1 is stored as "2048,img1". queryAttachments splits it
				// back apart.
				if (a.isCid()) {
					values.put("remoteUrl", String.valueOf(a.getLongAttachSize()) + "," + a.getCid());
				} else {
					values.put("remoteUrl", String.valueOf(a.getLongAttachSize()));
				}
				// insertOrThrow makes a failed attachment insert abort the calling update. By then
				// the old attachment rows for the message have already been deleted.
				db.insertOrThrow(EmailDbHelper.attachmentTableName, null, values);
			}
		}
	}

	/**
	 * Single-mail version of saveEnvelopes that writes through the caller's handle; it returns
	 * true unless upsertEnvelope throws.
	 */
	public boolean saveEnvelope(MailParser mail, String fName, SQLiteDatabase db) throws Exception {
		upsertEnvelope(mail, db, fName);
		return true;
	}

	/**
	 * Writes the header columns and isEnvelope 1, updating the row for uid, folderId and msgUid or
	 * inserting one. An update leaves body, cc, bcc and attachment columns as they were. Readers
	 * treat a row with a non-empty body as a full mail even when isEnvelope is 1, so re-saving
	 * headers does not hide a stored body.
	 */
	private void upsertEnvelope(MailParser mail, SQLiteDatabase db, String fName) throws Exception {
		int folderId = queryFolderIdByUid(userId, db, fName);
		int isRead;
		if (mail.isNew()) {
			if (mail.isReply())
				isRead = ReadReplyStatus.READ_REPLY.getStatus();
			else {
				isRead = ReadReplyStatus.READ_NO_REPLY.getStatus();
			}
		} else if (mail.isReply())
			isRead = ReadReplyStatus.NO_READ_REPLY.getStatus();
		else {
			isRead = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
		}
		ContentValues values = new ContentValues();
		values.put("uid", Integer.valueOf(userId));
		values.put("folderId", Integer.valueOf(folderId));
		values.put("subject", mail.getSubject());
		if (mail.getFrom() != null)
			values.put("fromAdd", StringUtils2.formatAddresses(new InternetAddress[] { mail.getFrom() }));
		else {
			values.put("fromAdd", "");
		}
		values.put("toAdd", StringUtils2.formatAddresses(mail.getMailAddress("to")));
		// Marks the row as header-only for the readers. The readers still check body, so this flag
		// alone does not decide how the row is shown.
		values.put("isEnvelope", Integer.valueOf(1));
		values.put("msgId", mail.getMessageID());
		// A new SimpleDateFormat is made per call and uses the default time zone. The readers
		// parse with the same pattern and zone, so stored values round-trip on the same device.
		// The mail must have a sent date for this format call.
		values.put("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mail.getSentDate()));
		values.put("isRead", Integer.valueOf(isRead));
		values.put("msgnum", Integer.valueOf(mail.getMessageNumber()));
		values.put("msgUid", mail.getUid());

		Cursor cursor = db.rawQuery("select * from " + EmailDbHelper.mailTableName + " where uid='" + userId + "' and folderId='" + folderId + "' and msgUid='"
				+ mail.getUid() + "'", null);
		// Existence is checked with a separate query before choosing update or insert. With no
		// transaction, both steps run on whatever the database holds between them.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			int result = db.update(EmailDbHelper.mailTableName, values, "uid = ? and folderId = ? and msgUid = ?",
					new String[] { String.valueOf(userId), String.valueOf(folderId), String.valueOf(mail.getUid()) });
			LogUtils2.info("update email ", String.valueOf(result));
		} else {
			long result = db.insertOrThrow(EmailDbHelper.mailTableName, null, values);
			LogUtils2.info("insert email ", String.valueOf(result));
		}
		cursor.close();
	}

	/**
	 * Same header upsert as upsertEnvelope, differing only in isEnvelope.
	 */
	private void upsertMail(MailParser mail, SQLiteDatabase db, String fName) throws Exception {
		int folderId = queryFolderIdByUid(userId, db, fName);
		int isRead;
		if (mail.isNew()) {
			if (mail.isReply())
				isRead = ReadReplyStatus.READ_REPLY.getStatus();
			else {
				isRead = ReadReplyStatus.READ_NO_REPLY.getStatus();
			}
		} else if (mail.isReply())
			isRead = ReadReplyStatus.NO_READ_REPLY.getStatus();
		else {
			isRead = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
		}
		ContentValues values = new ContentValues();
		values.put("uid", Integer.valueOf(userId));
		values.put("folderId", Integer.valueOf(folderId));
		values.put("subject", mail.getSubject());
		if (mail.getFrom() != null)
			values.put("fromAdd", StringUtils2.formatAddresses(new InternetAddress[] { mail.getFrom() }));
		else {
			values.put("fromAdd", "");
		}
		values.put("toAdd", StringUtils2.formatAddresses(mail.getMailAddress("to")));
		// isEnvelope 0 makes readers take the full-mail branch even before a body is stored, so
		// such rows come back with a null body and the other full-mail fields unset.
		values.put("isEnvelope", Integer.valueOf(0));
		values.put("msgId", mail.getMessageID());
		values.put("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mail.getSentDate()));
		values.put("isRead", Integer.valueOf(isRead));
		values.put("msgnum", Integer.valueOf(mail.getMessageNumber()));
		values.put("msgUid", mail.getUid());

		Cursor cursor = db.rawQuery("select * from " + EmailDbHelper.mailTableName + " where uid='" + userId + "' and folderId='" + folderId + "' and msgUid='"
				+ mail.getUid() + "'", null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			int result = db.update(EmailDbHelper.mailTableName, values, "uid = ? and folderId = ? and msgUid = ?",
					new String[] { String.valueOf(userId), String.valueOf(folderId), String.valueOf(mail.getUid()) });
			LogUtils2.info("update email ", String.valueOf(result));
		} else {
			long result = db.insertOrThrow(EmailDbHelper.mailTableName, null, values);
			LogUtils2.info("insert email ", String.valueOf(result));
		}

		cursor.close();
	}

	/**
	 * Deletes by the MailTable primary key alone. Attachment rows for the mail's Message-ID are
	 * not removed here. Always returns true.
	 */
	public boolean deleteMail(int mailID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + EmailDbHelper.mailTableName + " where mailID='" + mailID + "'");
		return true;
	}


	/**
	 * Translates a plain flag, 1 for read and 0 for unread, into the combined status, keeping the
	 * reply state from the Email. For example, a replied mail with isRead 0 becomes NO_READ_REPLY.
	 * Any other isRead value is stored unchanged.
	 */
	public boolean updateReadStatusByMailId(Email mail, int isRead) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (mail.isReplysign()) {
			if (isRead == 1)
				isRead = ReadReplyStatus.READ_REPLY.getStatus();
			else if (isRead == 0)
				isRead = ReadReplyStatus.NO_READ_REPLY.getStatus();
		} else if (isRead == 1)
			isRead = ReadReplyStatus.READ_NO_REPLY.getStatus();
		else if (isRead == 0) {
			isRead = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
		}
		values.put("isRead", Integer.valueOf(isRead));
		String whereClause = "mailID=" + mail.getMailID();
		db.update(EmailDbHelper.mailTableName, values, whereClause, null);

		return true;
	}

	/**
	 * Same mapping as updateReadStatusByMailId, but the row is found by the cached userId, the
	 * Email's folderId and its message number.
	 */
	public boolean updateReadStatusByMsgNum(Email mail, int isRead) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (mail.isReplysign()) {
			if (isRead == 1)
				isRead = ReadReplyStatus.READ_REPLY.getStatus();
			else if (isRead == 0)
				isRead = ReadReplyStatus.NO_READ_REPLY.getStatus();
		} else if (isRead == 1)
			isRead = ReadReplyStatus.READ_NO_REPLY.getStatus();
		else if (isRead == 0) {
			isRead = ReadReplyStatus.NO_READ_NO_REPLY.getStatus();
		}
		values.put("isRead", Integer.valueOf(isRead));
		String whereClause = "uid=? and folderId=? and msgnum=?";
		db.update(EmailDbHelper.mailTableName, values, whereClause, new String[] { String.valueOf(userId),
				String.valueOf(mail.getFolderId()), String.valueOf(mail.getMessageNum()) });

		return true;
	}

	public boolean deleteMailsNotIn(String msgUids, String fName) throws Exception {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		// msgUids is a ready-made comma-separated list placed inside NOT IN; for example,
		// "101,102" keeps just those two UIDs in the folder. Attachment rows of the deleted mails
		// stay.
		db.execSQL("delete from " + EmailDbHelper.mailTableName + " where uid='" + userId + "' and folderId='" + folderId + "' and msgUid not in(" + msgUids + ")");
		return true;
	}

	/**
	 * Loads the whole folder for the cached user, newest first, with attachments for full rows.
	 */
	public List<Email> loadLocalMails(String fName) throws Exception {
		List<Email> mails = queryAllMails(fName);
		LogUtils2.debug("db_msg", "get local success ");
		return mails;
	}

	/**
	 *
	 * @description Query the list of mails by page
	 *
	 * @param fName folder name
	 * @param pageIndex page index
	 * @param isOnline if true, load every mail up to this page; otherwise only this page
	 * @return list of mails
	 * @throws Exception
	 */
	public List<Email> queryMailPage(String fName, int pageIndex, boolean isOnline) throws Exception {
		return queryMailPageInternal(fName, pageIndex, isOnline);
	}

	/**
	 * 
	 * @description Query the list of mails by offset
	 * 
	 * @param fName folder name
	 * @param offset offset
	 * @return list of mails
	 * @throws Exception
	 */
	public List<Email> queryMailsByOffset(String fName, int offset) throws Exception {
		return queryMailsByOffsetInternal(fName, offset);
	}

	/**
	 * Returns at most PAGE_SIZE rows, newest first, skipping offset rows. If PAGE_SIZE were 20,
	 * offset 40 would give the 41st to 60th newest mails.
	 */
	private List<Email> queryMailsByOffsetInternal(String fName, int offset) throws Exception {
		List<Email> mails = new ArrayList<Email>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		String condition = " where uid='" + userId + "' and folderId='" + folderId + "'";
		// dateTime is text in a zero-padded pattern, so ordering by it is chronological.
		Cursor c = db.rawQuery(
				"select * from " + EmailDbHelper.mailTableName + condition + "  order by dateTime desc" + "  limit '" + AppConfig.PAGE_SIZE
						+ "' offset '" + offset + "'",
				null);
		int length = c.getCount();
		if ((c == null) || (length == 0)) {
			c.close();
		}
		if (c.moveToFirst()) {
			for (int i = 0; i < length; i++) {
				Email item = new Email();
				item.setMailID(c.getInt(c.getColumnIndex("mailID")));
				item.setUid(c.getInt(c.getColumnIndex("uid")));
				item.setFolderId(c.getInt(c.getColumnIndex("folderId")));
				item.setMessageId(c.getString(c.getColumnIndex("msgId")));
				item.setMessageNum(c.getInt(c.getColumnIndex("msgnum")));

				String from = c.getString(c.getColumnIndex("fromAdd"));
				if (!TextUtils.isEmpty(from)) {
					item.setFrom(new InternetAddress(from));
				}

				String to = c.getString(c.getColumnIndex("toAdd"));
				item.setTo(StringUtils2.parseAddresses(to));
				item.setSubject(c.getString(c.getColumnIndex("subject")));

				String sentdate = c.getString(c.getColumnIndex("dateTime"));
				// A dateTime not in this pattern throws ParseException, which propagates and
				// discards the whole result.
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sentdate);
				item.setSentdate(date);

				item.setMsgUID(c.getString(c.getColumnIndex("msgUid")));

				int isEnvelope = c.getInt(c.getColumnIndex("isEnvelope"));
				int isRead = c.getInt(c.getColumnIndex("isRead"));
				String body = c.getString(c.getColumnIndex("body"));

				// Decodes the combined status back into seen and replied flags. A value outside
				// the four statuses leaves both at the Email defaults.
				if (isRead == ReadReplyStatus.READ_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(false);
				} else if (isRead == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(false);
				}

				// Rows count as full mails when isEnvelope is 0 or when a body is stored. Only
				// this branch sets cc, bcc, content, html, star and attachment fields.
				if ((isEnvelope == 0) || (!TextUtils.isEmpty(body))) {
					item.setEnvelope(false);
					item.setCc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("cc"))));
					item.setBcc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("bcc"))));
					item.setContent(body);

					String textContent = c.getString(c.getColumnIndex("textBody"));

					// Both branches store the same text content; only the html flag differs.
					if (c.getInt(c.getColumnIndex("isHtml")) == 1) {
						item.setTextContent(textContent);
						item.setHtml(true);
					} else {
						item.setTextContent(textContent);
						item.setHtml(false);
					}

					// Star is read only for full rows, so an envelope row shows the Email default
					// even when its isStar column is 1.
					if (c.getInt(c.getColumnIndex("isStar")) == 1) {
						item.setStar(true);
					} else {
						item.setStar(false);
					}

					// For a flagged mail the attachments are loaded by Message-ID through the same
					// handle. Rows whose flag is 0 get no list.
					int hasAttachement = c.getInt(c.getColumnIndex("isHasAttach"));
					if (hasAttachement == 1) {
						item.setHasAttachment(true);
						ArrayList<Attachment> list = queryAttachments(db, item.getMessageId());
						item.setAttachmentList(list);
					} else {
						item.setHasAttachment(false);
					}
				} else {
					// Header-only rows keep from, to, subject, date, UID and read state, and
					// nothing else.
					item.setEnvelope(true);
				}

				mails.add(item);
				c.moveToNext();
			}
		}
		c.close();
		return mails;
	}

	/**
	 * 
	 * @description Search mailing list
	 * 
	 * @param fName folder name
	 * @param content search keywords
	 * @param type search scope
	 * @return search results mailing list
	 * @throws Exception
	 */
	public List<Email> searchMails(String fName, String content, int type) throws Exception {
		List<Email> mails = new ArrayList<Email>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		// An empty keyword returns null rather than an empty list. This check runs after the
		// folder lookup.
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		// The keyword sits inside the LIKE pattern unescaped, so % or _ typed by the user act as
		// wildcards. SQLite's LIKE ignores case for ASCII letters.
		String like = "%" + content + "%";
		String condition = null;
		String[] args = null;
		// type must match one of the four TypeSearch values; each builds its own where clause and
		// argument array.
		if (type == TypeSearch.SUBJECT.getType()) {
			condition = " where uid='" + userId + "' and folderId='" + folderId + "'and subject like ?";
			args = new String[] { like };
		} else if (type == TypeSearch.ALL.getType()) {
			// ALL searches subject, sender, recipients, plain text and raw body, binding the same
			// pattern to each of the five placeholders.
			condition = " where uid='" + userId + "' and folderId='" + folderId + "'and (subject like ?"
					+ " or fromAdd like ?" + " or toAdd like ?" + " or textBody like ?" + " or body like ?)";
			args = new String[] { like, like, like, like, like };
		} else if (type == TypeSearch.RECIPIENT.getType()) {
			condition = " where uid='" + userId + "' and folderId='" + folderId + "'and toAdd like ?";
			args = new String[] { like };
		} else if (type == TypeSearch.SENDER.getType()) {
			condition = " where uid='" + userId + "' and folderId='" + folderId + "'and fromAdd like ?";
			args = new String[] { like };
		}

		// Results come back newest first and go through the same row mapping as the paged queries,
		// attachments included.
		Cursor c = db.rawQuery("select * from " + EmailDbHelper.mailTableName + condition + "  order by dateTime desc ", args);
		int length = c.getCount();
		if ((c == null) || (length == 0)) {
			c.close();
		}
		if (c.moveToFirst()) {
			for (int i = 0; i < length; i++) {
				Email item = new Email();
				item.setMailID(c.getInt(c.getColumnIndex("mailID")));
				item.setUid(c.getInt(c.getColumnIndex("uid")));
				item.setFolderId(c.getInt(c.getColumnIndex("folderId")));
				item.setMessageId(c.getString(c.getColumnIndex("msgId")));
				item.setMessageNum(c.getInt(c.getColumnIndex("msgnum")));

				String from = c.getString(c.getColumnIndex("fromAdd"));
				if (!TextUtils.isEmpty(from)) {
					item.setFrom(new InternetAddress(from));
				}

				String to = c.getString(c.getColumnIndex("toAdd"));
				item.setTo(StringUtils2.parseAddresses(to));
				item.setSubject(c.getString(c.getColumnIndex("subject")));

				String sentdate = c.getString(c.getColumnIndex("dateTime"));
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sentdate);
				item.setSentdate(date);

				item.setMsgUID(c.getString(c.getColumnIndex("msgUid")));

				int isEnvelope = c.getInt(c.getColumnIndex("isEnvelope"));
				int isRead = c.getInt(c.getColumnIndex("isRead"));
				String body = c.getString(c.getColumnIndex("body"));

				if (isRead == ReadReplyStatus.READ_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(false);
				} else if (isRead == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(false);
				}

				if ((isEnvelope == 0) || (!TextUtils.isEmpty(body))) {
					item.setEnvelope(false);
					item.setCc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("cc"))));
					item.setBcc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("bcc"))));
					item.setContent(body);

					String textContent = c.getString(c.getColumnIndex("textBody"));

					if (c.getInt(c.getColumnIndex("isHtml")) == 1) {
						item.setTextContent(textContent);
						item.setHtml(true);
					} else {
						item.setTextContent(textContent);
						item.setHtml(false);
					}

					if (c.getInt(c.getColumnIndex("isStar")) == 1) {
						item.setStar(true);
					} else {
						item.setStar(false);
					}

					int hasAttachement = c.getInt(c.getColumnIndex("isHasAttach"));
					if (hasAttachement == 1) {
						item.setHasAttachment(true);
						ArrayList<Attachment> list = queryAttachments(db, item.getMessageId());
						item.setAttachmentList(list);
					} else {
						item.setHasAttachment(false);
					}
				} else {
					item.setEnvelope(true);
				}

				mails.add(item);
				c.moveToNext();
			}
		}
		c.close();
		return mails;
	}

	/**
	 * 
	 * @description Search starred mails
	 * 
	 * @param fName folder name
	 * @param content search keywords
	 * @param type search type
	 * @return starred mails matching the search
	 * @throws Exception
	 */
	public List<Email> searchStarredMails(String fName, String content, int type) throws Exception {
		List<Email> mails = new ArrayList<Email>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Same search as searchMails with isStar = 1 added to every scope, so only rows whose star
		// column is set are returned.
		int folderId = queryFolderIdByUid(userId, db, fName);

		if (TextUtils.isEmpty(content)) {
			return null;
		}

		String like = "%" + content + "%";
		String condition = null;
		String[] args = null;
		if (type == TypeSearch.SUBJECT.getType()) {
			condition = " where uid='" + userId + "' and folderId='" + folderId + "' and isStar = 1 and subject like ?";
			args = new String[] { like };
		} else if (type == TypeSearch.ALL.getType()) {
			condition = " where uid='" + userId + "' and folderId='" + folderId + "' and isStar = 1 and (subject like ?" + " or fromAdd like ?"
					+ " or toAdd like ?" + " or textBody like ?" + " or body like ?)";
			args = new String[] { like, like, like, like, like };
		} else if (type == TypeSearch.RECIPIENT.getType()) {
			condition = " where uid='" + userId + "' and folderId='" + folderId + "' and isStar = 1 and toAdd like ?";
			args = new String[] { like };
		} else if (type == TypeSearch.SENDER.getType()) {
			condition = " where uid='" + userId + "' and folderId='" + folderId + "' and isStar = 1 and fromAdd like ?";
			args = new String[] { like };
		}

		Cursor c = db.rawQuery("select * from " + EmailDbHelper.mailTableName + condition + "  order by dateTime desc ", args);
		int length = c.getCount();
		if (length == 0) {
			c.close();
		}
		if (c.moveToFirst()) {
			for (int i = 0; i < length; i++) {
				Email item = new Email();
				item.setMailID(c.getInt(c.getColumnIndex("mailID")));
				item.setUid(c.getInt(c.getColumnIndex("uid")));
				item.setFolderId(c.getInt(c.getColumnIndex("folderId")));
				item.setMessageId(c.getString(c.getColumnIndex("msgId")));
				item.setMessageNum(c.getInt(c.getColumnIndex("msgnum")));

				String from = c.getString(c.getColumnIndex("fromAdd"));
				if (!TextUtils.isEmpty(from)) {
					item.setFrom(new InternetAddress(from));
				}

				String to = c.getString(c.getColumnIndex("toAdd"));
				item.setTo(StringUtils2.parseAddresses(to));
				item.setSubject(c.getString(c.getColumnIndex("subject")));

				String sentdate = c.getString(c.getColumnIndex("dateTime"));
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sentdate);
				item.setSentdate(date);

				item.setMsgUID(c.getString(c.getColumnIndex("msgUid")));

				int isEnvelope = c.getInt(c.getColumnIndex("isEnvelope"));
				int isRead = c.getInt(c.getColumnIndex("isRead"));
				String body = c.getString(c.getColumnIndex("body"));

				if (isRead == ReadReplyStatus.READ_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(false);
				} else if (isRead == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(false);
				}

				if ((isEnvelope == 0) || (!TextUtils.isEmpty(body))) {
					item.setEnvelope(false);
					item.setCc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("cc"))));
					item.setBcc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("bcc"))));
					item.setContent(body);

					String textContent = c.getString(c.getColumnIndex("textBody"));

					if (c.getInt(c.getColumnIndex("isHtml")) == 1) {
						item.setTextContent(textContent);
						item.setHtml(true);
					} else {
						item.setTextContent(textContent);
						item.setHtml(false);
					}

					if (c.getInt(c.getColumnIndex("isStar")) == 1) {
						item.setStar(true);
					} else {
						item.setStar(false);
					}

					int hasAttachement = c.getInt(c.getColumnIndex("isHasAttach"));
					if (hasAttachement == 1) {
						item.setHasAttachment(true);
						ArrayList<Attachment> list = queryAttachments(db, item.getMessageId());
						item.setAttachmentList(list);
					} else {
						item.setHasAttachment(false);
					}
				} else {
					item.setEnvelope(true);
				}

				mails.add(item);
				c.moveToNext();
			}
		}
		c.close();
		return mails;
	}

	/**
	 *
	 * @description Search unread mails
	 * @param fName folder name
	 * @param content search content
	 * @param type search type
	 * @return list of unread mails
	 * @throws Exception
	 */
	public List<Email> searchUnreadMails(String fName, String content, int type) throws Exception {
		List<Email> mails = new ArrayList<Email>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		String like = "%" + content + "%";
		String condition = null;
		String[] args = null;
		if (type == TypeSearch.SUBJECT.getType()) {
			condition = " where uid='" + userId + "' and folderId='" + folderId + "'and subject like ? and ( isRead = '"
					+ ReadReplyStatus.NO_READ_NO_REPLY.getStatus() + "'" + " or isRead = '" + ReadReplyStatus.NO_READ_REPLY.getStatus() + "')";
			args = new String[] { like };
		} else if (type == TypeSearch.ALL.getType()) {
			// Same search as searchMails, limited to the two unread statuses, NO_READ_NO_REPLY and
			// NO_READ_REPLY, in every scope.
			condition = " where uid='" + userId + "' and folderId='" + folderId + "'and (subject like ?"
					+ " or fromAdd like ?" + " or toAdd like ?" + " or textBody like ?" + " or body like ?)"
					+ "and ( isRead = '" + ReadReplyStatus.NO_READ_NO_REPLY.getStatus() + "'" + " or isRead = '" + ReadReplyStatus.NO_READ_REPLY.getStatus() + "')";
			args = new String[] { like, like, like, like, like };
		} else if (type == TypeSearch.RECIPIENT.getType()) {
			condition = " where uid='" + userId + "' and folderId='" + folderId + "'and toAdd like ? and ( isRead = '"
					+ ReadReplyStatus.NO_READ_NO_REPLY.getStatus() + "'" + " or isRead = '" + ReadReplyStatus.NO_READ_REPLY.getStatus() + "')";
			args = new String[] { like };
		} else if (type == TypeSearch.SENDER.getType()) {
			condition = " where uid='" + userId + "' and folderId='" + folderId + "'and fromAdd like ? and ( isRead = '"
					+ ReadReplyStatus.NO_READ_NO_REPLY.getStatus() + "'" + " or isRead = '" + ReadReplyStatus.NO_READ_REPLY.getStatus() + "')";
			args = new String[] { like };
		}

		Cursor c = db.rawQuery("select * from " + EmailDbHelper.mailTableName + condition + "  order by dateTime desc ", args);
		int length = c.getCount();
		if (length == 0) {
			c.close();
		}
		if (c.moveToFirst()) {
			for (int i = 0; i < length; i++) {
				Email item = new Email();
				item.setMailID(c.getInt(c.getColumnIndex("mailID")));
				item.setUid(c.getInt(c.getColumnIndex("uid")));
				item.setFolderId(c.getInt(c.getColumnIndex("folderId")));
				item.setMessageId(c.getString(c.getColumnIndex("msgId")));
				item.setMessageNum(c.getInt(c.getColumnIndex("msgnum")));

				String from = c.getString(c.getColumnIndex("fromAdd"));
				if (!TextUtils.isEmpty(from)) {
					item.setFrom(new InternetAddress(from));
				}

				String to = c.getString(c.getColumnIndex("toAdd"));
				item.setTo(StringUtils2.parseAddresses(to));
				item.setSubject(c.getString(c.getColumnIndex("subject")));

				String sentdate = c.getString(c.getColumnIndex("dateTime"));
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sentdate);
				item.setSentdate(date);

				item.setMsgUID(c.getString(c.getColumnIndex("msgUid")));

				int isEnvelope = c.getInt(c.getColumnIndex("isEnvelope"));
				int isRead = c.getInt(c.getColumnIndex("isRead"));
				String body = c.getString(c.getColumnIndex("body"));

				if (isRead == ReadReplyStatus.READ_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(false);
				} else if (isRead == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(false);
				}

				if ((isEnvelope == 0) || (!TextUtils.isEmpty(body))) {
					item.setEnvelope(false);
					item.setCc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("cc"))));
					item.setBcc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("bcc"))));
					item.setContent(body);

					String textContent = c.getString(c.getColumnIndex("textBody"));

					if (c.getInt(c.getColumnIndex("isHtml")) == 1) {
						item.setTextContent(textContent);
						item.setHtml(true);
					} else {
						item.setTextContent(textContent);
						item.setHtml(false);
					}

					if (c.getInt(c.getColumnIndex("isStar")) == 1) {
						item.setStar(true);
					} else {
						item.setStar(false);
					}

					int hasAttachement = c.getInt(c.getColumnIndex("isHasAttach"));
					if (hasAttachement == 1) {
						item.setHasAttachment(true);
						ArrayList<Attachment> list = queryAttachments(db, item.getMessageId());
						item.setAttachmentList(list);
					} else {
						item.setHasAttachment(false);
					}
				} else {
					item.setEnvelope(true);
				}

				mails.add(item);
				c.moveToNext();
			}
		}

		c.close();
		return mails;
	}

	/**
	 * 
	 * @description Query starred mails
	 * 
	 * @param fName folder name
	 * @return a list of starred mails
	 * @throws Exception
	 */
	public List<Email> queryStarredMails(String fName) throws Exception {
		// Loads the whole folder and keeps starred items in memory. Envelope rows never pass,
		// because the star flag is only read for full rows. Always returns a list, possibly empty.
		List<Email> mails = queryAllMails(fName);

		List<Email> starredReturnMails = new ArrayList<Email>();
		if ((mails == null) || (mails.size() == 0)) {
			return starredReturnMails;
		}
		for (int i = 0; i < mails.size(); i++) {
			Email item = mails.get(i);
			if (item.isStar()) {
				starredReturnMails.add(item);
			}
		}
		return starredReturnMails;
	}

	/**
	 * True when the cached user has at least one row in the folder, counted through a full select.
	 */
	public boolean hasMails(String fName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		Cursor cursor = db.rawQuery("select * from " + EmailDbHelper.mailTableName + " where uid = '" + userId + "' and folderId" + " = '" + folderId + "'", null);
		int length = cursor.getCount();
		cursor.close();
		return length != 0;
	}

	/**
	 * Filters the whole folder in memory on the decoded seen flag and returns a list, empty when
	 * nothing is unread.
	 */
	public List<Email> queryUnreadMails(String fName) throws Exception {
		List<Email> mails = queryAllMails(fName);

		List<Email> unReadReturnMails = new ArrayList<Email>();
		if ((mails == null) || (mails.size() == 0)) {
			return unReadReturnMails;
		}

		for (int i = 0; i < mails.size(); i++) {
			Email item = mails.get(i);
			if (!item.isSeen()) {
				unReadReturnMails.add(item);
			}
		}
		return unReadReturnMails;
	}

	/**
	 * The two modes use pageIndex differently. If PAGE_SIZE were 20 and pageIndex 3, online mode
	 * returns the 60 newest rows, while offline mode returns rows 61 to 80. Online mode with
	 * pageIndex 0 asks for a limit of 0 and so returns an empty list.
	 */
	private List<Email> queryMailPageInternal(String fName, int pageIndex, boolean isOnline) throws Exception {
		List<Email> mails = new ArrayList<Email>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		String where = " where uid='" + userId + "' and folderId='" + folderId + "'";
		String sql = null;
		// Online mode loads every page before pageIndex in one query, so the list can be rebuilt
		// from the start.
		if (isOnline) {
			sql = "select * from " + EmailDbHelper.mailTableName + where + "  order by dateTime desc" + "  limit '" + AppConfig.PAGE_SIZE * pageIndex + "'";
		} else {
			// Offline mode returns just the page that follows pageIndex full pages.
			sql = "select * from " + EmailDbHelper.mailTableName + where + "  order by dateTime desc" + "  limit '" + AppConfig.PAGE_SIZE + "'" + " offset '"
					+ AppConfig.PAGE_SIZE * pageIndex + "'";
		}
		if (isOnline)
			LogUtils2.debug("MailInfoModel", "sql=== " + sql);
		else {
			LogUtils2.info("MailInfoModel", "sql=== " + sql);
		}
		Cursor c = db.rawQuery(sql, null);
		int length = c.getCount();
		if ((c == null) || (length == 0)) {
			c.close();
		}
		if (c.moveToFirst()) {
			for (int i = 0; i < length; i++) {
				Email item = new Email();
				item.setMailID(c.getInt(c.getColumnIndex("mailID")));
				item.setUid(c.getInt(c.getColumnIndex("uid")));
				item.setFolderId(c.getInt(c.getColumnIndex("folderId")));
				item.setMessageId(c.getString(c.getColumnIndex("msgId")));
				item.setMessageNum(c.getInt(c.getColumnIndex("msgnum")));

				String from = c.getString(c.getColumnIndex("fromAdd"));
				if (!TextUtils.isEmpty(from)) {
					item.setFrom(new InternetAddress(from));
				}

				String to = c.getString(c.getColumnIndex("toAdd"));
				item.setTo(StringUtils2.parseAddresses(to));
				item.setSubject(c.getString(c.getColumnIndex("subject")));

				String sentdate = c.getString(c.getColumnIndex("dateTime"));
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sentdate);
				item.setSentdate(date);

				item.setMsgUID(c.getString(c.getColumnIndex("msgUid")));

				String body = c.getString(c.getColumnIndex("body"));
				String textContent = c.getString(c.getColumnIndex("textBody"));

				int isEnvelope = c.getInt(c.getColumnIndex("isEnvelope"));
				int isRead = c.getInt(c.getColumnIndex("isRead"));

				if (isRead == ReadReplyStatus.READ_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(false);
				} else if (isRead == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(false);
				}

				if ((isEnvelope == 0) || (!TextUtils.isEmpty(body))) {
					item.setEnvelope(false);
					item.setCc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("cc"))));
					item.setBcc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("bcc"))));
					item.setContent(body);
					if (c.getInt(c.getColumnIndex("isHtml")) == 1) {
						item.setTextContent(textContent);
						item.setHtml(true);
					} else {
						item.setTextContent(textContent);
						item.setHtml(false);
					}

					if (c.getInt(c.getColumnIndex("isStar")) == 1) {
						item.setStar(true);
					} else {
						item.setStar(false);
					}

					int hasAttachement = c.getInt(c.getColumnIndex("isHasAttach"));
					if (hasAttachement == 1) {
						item.setHasAttachment(true);
						ArrayList<Attachment> list = queryAttachments(db, item.getMessageId());
						item.setAttachmentList(list);
					} else {
						item.setHasAttachment(false);
					}
				} else {
					item.setEnvelope(true);
				}
				mails.add(item);
				c.moveToNext();
			}
		}

		c.close();
		return mails;
	}

	/**
	 * Loads every mail of the folder for the cached user, newest first, with the same row mapping
	 * as the paged queries. This backs loadLocalMails and the starred and unread filters.
	 */
	private List<Email> queryAllMails(String fName) throws Exception {
		List<Email> mails = new ArrayList<Email>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);
		String where = " where uid='" + userId + "' and folderId='" + folderId + "'";
		String sql = "select * from " + EmailDbHelper.mailTableName + where + "  order by dateTime desc ";

		Cursor c = db.rawQuery(sql, null);
		int length = c.getCount();
		if ((c == null) || (length == 0)) {
			c.close();
		}
		if (c.moveToFirst()) {
			for (int i = 0; i < length; i++) {
				Email item = new Email();
				item.setMailID(c.getInt(c.getColumnIndex("mailID")));
				item.setUid(c.getInt(c.getColumnIndex("uid")));
				item.setFolderId(c.getInt(c.getColumnIndex("folderId")));
				item.setMessageId(c.getString(c.getColumnIndex("msgId")));
				item.setMessageNum(c.getInt(c.getColumnIndex("msgnum")));

				String from = c.getString(c.getColumnIndex("fromAdd"));
				if (!TextUtils.isEmpty(from)) {
					item.setFrom(new InternetAddress(from));
				}

				String to = c.getString(c.getColumnIndex("toAdd"));
				item.setTo(StringUtils2.parseAddresses(to));
				item.setSubject(c.getString(c.getColumnIndex("subject")));

				String sentdate = c.getString(c.getColumnIndex("dateTime"));
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sentdate);
				item.setSentdate(date);

				item.setMsgUID(c.getString(c.getColumnIndex("msgUid")));

				int isEnvelope = c.getInt(c.getColumnIndex("isEnvelope"));
				int isRead = c.getInt(c.getColumnIndex("isRead"));
				String body = c.getString(c.getColumnIndex("body"));

				if (isRead == ReadReplyStatus.READ_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(false);
				} else if (isRead == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(false);
				}

				if ((isEnvelope == 0) || (!TextUtils.isEmpty(body))) {
					item.setEnvelope(false);
					item.setCc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("cc"))));
					item.setBcc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("bcc"))));
					item.setContent(body);
					String textContent = c.getString(c.getColumnIndex("textBody"));

					if (c.getInt(c.getColumnIndex("isHtml")) == 1) {
						item.setTextContent(textContent);
						item.setHtml(true);
					} else {
						item.setTextContent(textContent);
						item.setHtml(false);
					}

					if (c.getInt(c.getColumnIndex("isStar")) == 1) {
						item.setStar(true);
					} else {
						item.setStar(false);
					}

					int hasAttachement = c.getInt(c.getColumnIndex("isHasAttach"));
					if (hasAttachement == 1) {
						item.setHasAttachment(true);
						ArrayList<Attachment> list = queryAttachments(db, item.getMessageId());
						item.setAttachmentList(list);
					} else {
						item.setHasAttachment(false);
					}
				} else {
					item.setEnvelope(true);
				}

				mails.add(item);
				c.moveToNext();
			}
		}

		c.close();
		return mails;
	}

	/**
	 * Returns the attachment rows for a Message-ID as a list, empty when there are none. The rows
	 * are not limited to one user or folder.
	 */
	private ArrayList<Attachment> queryAttachments(SQLiteDatabase db, String msgId) {
		ArrayList<Attachment> list = new ArrayList<Attachment>();
		String where = " where msgId = ?";
		String sql = "select * from " + EmailDbHelper.attachmentTableName + where + " ";

		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(msgId) });
		int length = c.getCount();
		if ((c == null) || (length == 0)) {
			c.close();
		}
		if (c.moveToFirst()) {
			for (int i = 0; i < length; i++) {
				Attachment a = new Attachment();
				a.setFileName(c.getString(c.getColumnIndex("attachName")));
				a.setFilePath(c.getString(c.getColumnIndex("localPath")));
				// stored as "size" or "size,cid"
				String val = c.getString(c.getColumnIndex("remoteUrl"));
				// For "2048,img1" the size is 2048, the cid is img1 and the cid flag is set. A cid
				// that itself contains a comma keeps only its part before that comma.
				if (!TextUtils.isEmpty(val) && val.contains(",")) {
					a.setAttachSize(Long.valueOf(val.split(",")[0]));
					a.setCid(val.split(",")[1]);
					a.setCid(true);
				} else if (!TextUtils.isEmpty(val)
						&& !val.contains(",")) {
					// A value without a comma is taken as the size alone. Long.valueOf throws
					// NumberFormatException on non-numeric text, and that exception propagates.
					a.setAttachSize(Long.valueOf(val));
				}
				list.add(a);
				c.moveToNext();
			}
		}
		c.close();
		return list;
	}

	/**
	 * Never returns null: with no match the Email stays as newly constructed. The lookup ignores
	 * user and folder, so when several rows share the Message-ID the last one read fills the
	 * fields.
	 */
	public Email queryMailByMsgId(String msgId) throws Exception {
		Email item = new Email();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = " where msgId = ?";
		String sql = "select * from " + EmailDbHelper.mailTableName + where;

		// The Message-ID is bound as a parameter, and String.valueOf turns a null into the text
		// "null".
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(msgId) });
		int length = c.getCount();
		if ((c == null) || (length == 0)) {
			c.close();
		}
		if (c.moveToFirst()) {
			for (int i = 0; i < length; i++) {
				item.setMailID(c.getInt(c.getColumnIndex("mailID")));
				item.setUid(c.getInt(c.getColumnIndex("uid")));
				item.setFolderId(c.getInt(c.getColumnIndex("folderId")));
				item.setMessageId(c.getString(c.getColumnIndex("msgId")));
				item.setMessageNum(c.getInt(c.getColumnIndex("msgnum")));
				item.setMsgUID(c.getString(c.getColumnIndex("msgUid")));

				String from = c.getString(c.getColumnIndex("fromAdd"));
				if (!TextUtils.isEmpty(from)) {
					item.setFrom(new InternetAddress(from));
				}

				String to = c.getString(c.getColumnIndex("toAdd"));
				item.setTo(StringUtils2.parseAddresses(to));

				item.setSubject(c.getString(c.getColumnIndex("subject")));

				String sentdate = c.getString(c.getColumnIndex("dateTime"));
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sentdate);
				item.setSentdate(date);

				int isEnvelope = c.getInt(c.getColumnIndex("isEnvelope"));
				int isRead = c.getInt(c.getColumnIndex("isRead"));
				String body = c.getString(c.getColumnIndex("body"));

				if (isRead == ReadReplyStatus.READ_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(false);
				} else if (isRead == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(false);
				}

				if ((isEnvelope == 0) || (!TextUtils.isEmpty(body))) {
					item.setEnvelope(false);
					item.setCc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("cc"))));
					item.setBcc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("bcc"))));
					item.setContent(body);
					String textContent = c.getString(c.getColumnIndex("textBody"));

					if (c.getInt(c.getColumnIndex("isHtml")) == 1) {
						item.setTextContent(textContent);
						item.setHtml(true);
					} else {
						item.setTextContent(textContent);
						item.setHtml(false);
					}

					if (c.getInt(c.getColumnIndex("isStar")) == 1) {
						item.setStar(true);
					} else {
						item.setStar(false);
					}

					// Only the attachment flag is set here; unlike the other readers, this method
					// does not load the attachment list.
					int hasAttachement = c.getInt(c.getColumnIndex("isHasAttach"));
					if (hasAttachement == 1) {
						item.setHasAttachment(true);
					} else {
						item.setHasAttachment(false);
					}
				} else {
					item.setEnvelope(true);
				}

				c.moveToNext();
			}
		}

		c.close();

		return item;
	}

	/**
	 * Looks up one mail by UID within the cached user's folder. An unmatched UID comes back as an
	 * otherwise empty Email flagged as an envelope.
	 */
	public Email queryMailByUid(long msgUid, String fName) throws Exception {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int folderId = queryFolderIdByUid(userId, db, fName);

		Email item = new Email();
		String where = " where uid = '" + userId + "' " + " and folderId = '" + folderId + "' " + " and msgUid = '" + msgUid + "'";
		String sql = "select * from MailTable" + where;

		Cursor c = db.rawQuery(sql, null);
		int length = c.getCount();
		// Setting the envelope flag here is what marks a missing row; a found row sets the flag
		// again from its own columns.
		if ((c == null) || (length == 0)) {
			c.close();
			item.setEnvelope(true);
		}

		if (c.moveToFirst()) {
			for (int i = 0; i < length; i++) {
				item.setMailID(c.getInt(c.getColumnIndex("mailID")));
				item.setUid(c.getInt(c.getColumnIndex("uid")));
				item.setFolderId(c.getInt(c.getColumnIndex("folderId")));
				item.setMessageId(c.getString(c.getColumnIndex("msgId")));
				item.setMessageNum(c.getInt(c.getColumnIndex("msgnum")));
				item.setMsgUID(c.getString(c.getColumnIndex("msgUid")));

				String from = c.getString(c.getColumnIndex("fromAdd"));
				if (!TextUtils.isEmpty(from)) {
					item.setFrom(new InternetAddress(from));
				}

				String to = c.getString(c.getColumnIndex("toAdd"));
				item.setTo(StringUtils2.parseAddresses(to));

				item.setSubject(c.getString(c.getColumnIndex("subject")));

				String sentdate = c.getString(c.getColumnIndex("dateTime"));
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sentdate);
				item.setSentdate(date);

				int isEnvelope = c.getInt(c.getColumnIndex("isEnvelope"));
				int isRead = c.getInt(c.getColumnIndex("isRead"));
				String body = c.getString(c.getColumnIndex("body"));

				if (isRead == ReadReplyStatus.READ_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(true);
				} else if (isRead == ReadReplyStatus.NO_READ_NO_REPLY.getStatus()) {
					item.setSeen(false);
					item.setReplysign(false);
				} else if (isRead == ReadReplyStatus.READ_NO_REPLY.getStatus()) {
					item.setSeen(true);
					item.setReplysign(false);
				}

				if ((isEnvelope == 0) || (!TextUtils.isEmpty(body))) {
					item.setEnvelope(false);
					item.setCc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("cc"))));
					item.setBcc(StringUtils2.parseAddresses(c.getString(c.getColumnIndex("bcc"))));
					item.setContent(body);

					String textContent = c.getString(c.getColumnIndex("textBody"));

					if (c.getInt(c.getColumnIndex("isHtml")) == 1) {
						item.setTextContent(textContent);
						item.setHtml(true);
					} else {
						item.setTextContent(textContent);
						item.setHtml(false);
					}

					if (c.getInt(c.getColumnIndex("isStar")) == 1) {
						item.setStar(true);
					} else {
						item.setStar(false);
					}

					int hasAttachement = c.getInt(c.getColumnIndex("isHasAttach"));
					if (hasAttachement == 1) {
						item.setHasAttachment(true);
						ArrayList<Attachment> list = queryAttachments(db, item.getMessageId());
						item.setAttachmentList(list);
					} else {
						item.setHasAttachment(false);
					}
				} else {
					item.setEnvelope(true);
				}

				c.moveToNext();
			}
		}

		c.close();
		return item;
	}

	/**
	 * 
	 * @description Modify the star status of a mail
	 * 
	 * @param mailID mail id
	 * @param isStar star status
	 * @return always true
	 */
	public boolean updateStarStatus(int mailID, int isStar) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isStar", Integer.valueOf(isStar));
		// Matches the MailTable primary key only, so the star changes for that one row. Always
		// returns true.
		String whereClause = "mailID=" + mailID;
		db.update(EmailDbHelper.mailTableName, values, whereClause, null);
		return true;
	}

	/**
	 * @description Number of unread messages in the inbox
	 */
	public int countUnreadInbox() {
		// The inbox folder name is read from preferences on each call rather than cached by init.
		String fName = prefs.getString("sp_inbox_folder_name");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);

		// Counts rows in either unread status; a folder name that is missing or unknown resolves
		// to folderId 0.
		Cursor cursor = db.rawQuery("select * from " + EmailDbHelper.mailTableName + " where folderId = '" + folderId + "'" + " and uid = '"
				+ userId + "'" + " and (isRead = '" + ReadReplyStatus.NO_READ_NO_REPLY.getStatus() + "'" + " or isRead = '"
				+ ReadReplyStatus.NO_READ_REPLY.getStatus() + "')", null);
		int count = 0;
		if ((cursor != null) && (cursor.getCount() > 0) && (!cursor.isClosed())) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}

	/**
	 * @description Inbox mail marked as read
	 */
	public void markInboxRead() {
		// Marks every unread inbox row as read while keeping its reply state, updating rows one by
		// one by msgUid. For example, NO_READ_REPLY becomes READ_REPLY. Without a transaction, an
		// interruption leaves the rows already updated as read.
		String fName = prefs.getString("sp_inbox_folder_name");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int folderId = queryFolderIdByUid(userId, db, fName);

		Cursor cursor = db.rawQuery("select * from " + EmailDbHelper.mailTableName + " where folderId = '" + folderId + "'" + " and uid = '"
				+ userId + "'" + " and (isRead = '" + ReadReplyStatus.NO_READ_NO_REPLY.getStatus() + "'" + " or isRead = '"
				+ ReadReplyStatus.NO_READ_REPLY.getStatus() + "')", null);

		if ((cursor != null) && (cursor.getCount() > 0)) {
			while (cursor.moveToNext()) {
				String msgUid = cursor.getString(cursor.getColumnIndex("msgUid"));
				int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
				ContentValues values = new ContentValues();
				// The query returned only the two unread statuses, so each row maps to its read
				// counterpart.
				if (isRead == ReadReplyStatus.NO_READ_NO_REPLY.getStatus())
					isRead = ReadReplyStatus.READ_NO_REPLY.getStatus();
				else if (isRead == ReadReplyStatus.NO_READ_REPLY.getStatus()) {
					isRead = ReadReplyStatus.READ_REPLY.getStatus();
				}
				values.put("isRead", Integer.valueOf(isRead));
				db.update(EmailDbHelper.mailTableName, values, "uid = ? and folderId = ? and msgUid = ?",
						new String[] { String.valueOf(userId), String.valueOf(folderId), String.valueOf(msgUid) });
			}
		}
		cursor.close();
	}

	/**
	 * Returns the newest inbox mail's time in epoch milliseconds, parsed in the default time zone,
	 * or 0 when the inbox is empty.
	 */
	public long queryLatestInboxTime() throws ParseException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String fName = prefs.getString("sp_inbox_folder_name");
		int folderId = queryFolderIdByUid(userId, db, fName);
		String sql = "select * from MailTable" + " where uid = '" + userId + "'" + " and folderId = '" + folderId + "'"
				+ " order by dateTime desc limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		long datetime = 0L;
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			String sendDate = cursor.getString(cursor.getColumnIndex("dateTime"));
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sendDate);
			datetime = date.getTime();
		}
		cursor.close();
		return datetime;
	}

	/**
	 * 
	 * @description query recent recipient
	 * 
	 */
	public ArrayList<Recipient> queryRecentRecipients() {
		ArrayList<Recipient> person = new ArrayList<Recipient>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Gathers address strings from the to, from, cc and bcc columns of all mail rows for every
		// user. UNION drops repeated address and time pairs, DISTINCT keeps each address string
		// once, and the limit applies to these strings rather than to individual addresses.
		String sql = "select distinct email from (select toAdd as email,dateTime from MailTable union " + "select fromAdd as email,dateTime from MailTable union "
				+ "select cc as email,dateTime from MailTable " + "union select bcc as email,dateTime from MailTable order by dateTime desc)"
				+ " where email is not null limit 10";
		Cursor cursor = db.rawQuery(sql, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			while (cursor.moveToNext()) {
				String email = cursor.getString(cursor.getColumnIndex("email"));
				// Strings without an @ are skipped. A kept string can hold several comma-separated
				// addresses, so more than ten Recipients may result.
				if (!TextUtils.isEmpty(email) && email.contains("@")) {
					Recipient p = new Recipient();
					String[] mails = null;
					if (email.contains(",")) {
						// 引号里的逗号属于姓名（"Zhang, San" <z@x.com>），不分开
						mails = email.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
					}
					// A split always yields at least one element, so this branch runs whenever the
					// string contains a comma.
					if ((mails != null) && (mails.length > 0)) {
						for (int i = 0; i < mails.length; i++) {
							p = new Recipient();
							String mail = mails[i].trim();
							p.setEmail(mail);
							// The name is everything before the last @, so an entry in
							// display-name form keeps the display name and the opening angle
							// bracket in it.
							String name = mail.substring(0, mail.lastIndexOf("@"));
							p.setName(name);
							// The full sort key is the name with a fixed leading character, and
							// the short key is the name's first character.
							String fullpinyin = "\u25f7" + name;
							p.setFullpinyin(fullpinyin);
							String simplepinyin = name.substring(0, 1);
							p.setSimplepinyin(simplepinyin);
							// Duplicates are skipped by Recipient's equals, which decides what
							// counts as the same person.
							if (!person.contains(p))
								person.add(p);
						}
					} else {
						// Single-address path: the same derivation of name and keys as in the
						// loop, applied to the whole string.
						String name = email.substring(0, email.lastIndexOf("@"));
						p.setEmail(email);
						p.setName(name);
						String fullpinyin = "\u25f7" + name;
						p.setFullpinyin(fullpinyin);
						String simplepinyin = name.substring(0, 1);
						p.setSimplepinyin(simplepinyin);
						if (!person.contains(p))
							person.add(p);
					}
				}
			}
		}
		cursor.close();
		return person;
	}

}
