/*
 * Keeps conversation items in the ConversationItem table of the conversation database, with each
 * row keyed by id, type and the uid returned by ApiUrls.getUid. getIdWhereClause builds that
 * three-part key, and toContentValues stamps the same uid onto every row it writes, so a uid's
 * rows are found, updated and deleted only while that uid is current. Single-row writes and the
 * batch replaceItems all lock on the one shared instance. saveItem and replaceItems choose insert
 * or update for each item by first checking for an existing key.
 */
package com.elnoren.mobile.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.mobile.database.ConversationDao;

import java.util.List;

public class ConversationItemDao extends ConversationDao {
	private static ConversationItemDao instance;

	public static synchronized ConversationItemDao getInstance(Context context) {
		if (instance == null) {
			instance = new ConversationItemDao(context.getApplicationContext());
		}
		return instance;
	}

	private ConversationItemDao(Context context) {
		super(context);
	}

	/**
	 * Builds a ConversationItem from one row by column name; the uid column is not read back.
	 */
	public static final RowMapper<ConversationItem> mapper = new AbstractRowMapper() {
		@Override
		public Object mapRow(Cursor cursor) throws SQLiteException {
			return readConversationItem(cursor);
		}

		public ConversationItem readConversationItem(Cursor cursor)  throws SQLiteException {
			ConversationItem mi = new ConversationItem();
			mi.setId(getString(cursor, ConversationItemTable.COL_ID));
			mi.setType(getInt(cursor, ConversationItemTable.COL_TYPE));
			mi.setUpdateTime(getLong(cursor, ConversationItemTable.COL_UPDATE_TIME));
			mi.setInsertTime(getLong(cursor, ConversationItemTable.COL_INSERT_TIME));
			mi.setFolderId(getString(cursor, ConversationItemTable.COL_FOLDER_ID));
			mi.setStatus(getInt(cursor, ConversationItemTable.COL_STATUS));
			mi.setIsDelConversation(getInt(cursor, ConversationItemTable.COL_IS_DEL_CONVERSATION));
			return mi;
		}
	};

	/**
	 * Here the uid is bound as an argument, whereas getIdWhereClause writes it into the clause
	 * text.
	 */
	public List<ConversationItem> getItemsForCurrentUser() {
		String uid = ApiUrls.getUid(conversationDatabase.getContext());
		SQLiteDatabase db = conversationDatabase.getReadableDb();
		Cursor c = db.query(ConversationItemTable.TABLE_NAME, null, "uid = ?", new String[] { uid }, null, null, null);
		return query(c, mapper);
	}

	public ConversationItem getItem(String id, int type) {
		SQLiteDatabase db = conversationDatabase.getReadableDb();
		// The type is bound as text, so type 2 becomes "2", and SQLite compares it with the
		// integer column after its usual type conversion.
		Cursor c = db.query(ConversationItemTable.TABLE_NAME, null, getIdWhereClause(), new String[] { id, type+"" }, null, null, null);
		return get(c, mapper);
	}

	public boolean deleteItem(String id, int type) {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			int deleteCount = db.delete(ConversationItemTable.TABLE_NAME, getIdWhereClause(), new String[] { id, type+"" });
			return deleteCount > 0;
		}
	}

	/**
	 * Removes every row of the current uid filed under folderId and reports whether any were
	 * removed.
	 */
	public boolean deleteItemsInFolder(String folderId) {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			String uid = ApiUrls.getUid(conversationDatabase.getContext());
			String whereClause = ConversationItemTable.COL_FOLDER_ID+" = ? and "+ConversationItemTable.COL_UID+" = "+uid;
			int deleteCount = db.delete(ConversationItemTable.TABLE_NAME, whereClause, new String[] { folderId });
			return deleteCount > 0;
		}
	}

	/**
	 * Deletes rows of the current uid with status 1 whose folderId is set and is not "0".
	 * deleteReadRootItems covers the remaining case, folderId "0" or null, so calling both removes
	 * every status-1 row of that uid.
	 */
	public boolean deleteReadItemsInFolders() {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			String whereClause = ConversationItemTable.COL_FOLDER_ID+" != ?"+" and "+ConversationItemTable.COL_FOLDER_ID+" is not null and "+ConversationItemTable.COL_STATUS+" =1 and "+ConversationItemTable.COL_UID+" = "+ApiUrls.getUid(conversationDatabase.getContext());
			int deleteCount = db.delete(ConversationItemTable.TABLE_NAME, whereClause, new String[] { "0" });
			return deleteCount > 0;
		}
	}

	public boolean deleteReadRootItems() {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			String whereClause = "("+ConversationItemTable.COL_FOLDER_ID+" = ? or "+ConversationItemTable.COL_FOLDER_ID+" is null)"+" and "+ConversationItemTable.COL_STATUS+" = 1 and "+ConversationItemTable.COL_UID+" = "+ApiUrls.getUid(conversationDatabase.getContext());
			int deleteCount = db.delete(ConversationItemTable.TABLE_NAME, whereClause, new String[] { "0" });
			return deleteCount > 0;
		}
	}

	/**
	 * Upserts each item in one transaction and leaves rows absent from the list untouched. getItem
	 * decides between insert and update for each item. An update that matches no row returns 0,
	 * which counts as failure just like an insert's -1. The first failure stops the loop and
	 * leaves the transaction unmarked, so endTransaction in the finally block rolls back every
	 * write of the call.
	 */
	public boolean replaceItems(List<ConversationItem> items) {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			db.beginTransaction();
			boolean result = false;
			try {
			result = true;
			for (ConversationItem item : items) {
				ContentValues c = toContentValues(item);
				ConversationItem mi = getItem(item.getId(), item.getType());
				long status = 0;
				if (mi == null) {
					status = db.insert(ConversationItemTable.TABLE_NAME, null, c);
				} else {
					status = db.update(ConversationItemTable.TABLE_NAME, c, getIdWhereClause(), new String[] { item.getId(), item.getType()+"" });
				}
				if (status <= 0) {
					result = false;
					break;
				}
			}
			if (result) {
				db.setTransactionSuccessful();
			}
			} finally {
				db.endTransaction();
			}
			return result;
		}
	}

	public boolean insertItem(ConversationItem expItem) {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			ContentValues c = toContentValues(expItem);
			long status = db.insert(ConversationItemTable.TABLE_NAME, null, c);

			return status > 0;
		}
	}

	public boolean updateItem(ConversationItem item) {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			ContentValues c = toContentValues(item);
			int updateCount = db.update(ConversationItemTable.TABLE_NAME, c, getIdWhereClause(), new String[] { item.getId(),item.getType()+"" });
			return updateCount > 0;
		}
	}

	/**
	 * The nested updateItem or insertItem call takes the same monitor again, which Java allows
	 * because the lock is re-entrant. Holding the lock across the check keeps this instance's
	 * other synchronized methods from running between the check and the write.
	 */
	public boolean saveItem(ConversationItem item) {
		synchronized (this) {
			boolean exist = hasItem(item.getId(), item.getType());
			if (exist) {
				return updateItem(item);
			} else {
				return insertItem(item);
			}
		}
	}

	/**
	 * Deletes rows whose folderId is neither ROOT_SYSTEM_MSG nor SYSTEM_MSG_FOLDER, across every
	 * uid because no uid filter is added. Rows with a null folderId stay, because != with NULL is
	 * never true. Always returns true.
	 */
	public boolean clearNonSystemItems() {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			db.delete(ConversationItemTable.TABLE_NAME, ConversationItemTable.COL_FOLDER_ID+"!=? and "+ConversationItemTable.COL_FOLDER_ID+"!=?", new String[] { "ROOT_SYSTEM_MSG", "SYSTEM_MSG_FOLDER"});
			return true;
		}
	}

	private ContentValues toContentValues(ConversationItem exp) {
		ContentValues v = new ContentValues();
		v.put(ConversationItemTable.COL_ID, exp.getId());
		v.put(ConversationItemTable.COL_TYPE, exp.getType());
		v.put(ConversationItemTable.COL_UPDATE_TIME, exp.getUpdateTime());
		v.put(ConversationItemTable.COL_INSERT_TIME, exp.getInsertTime());
		v.put(ConversationItemTable.COL_FOLDER_ID, exp.getFolderId());
		v.put(ConversationItemTable.COL_STATUS, exp.getStatus());
		v.put(ConversationItemTable.COL_IS_DEL_CONVERSATION, exp.getIsDelConversation());
		// The uid comes from ApiUrls.getUid, not from the item, so every write is filed under the
		// uid that is current at that moment.
		v.put(ConversationItemTable.COL_UID, ApiUrls.getUid(conversationDatabase.getContext()));
		return v;
	}

	/**
	 * Changes only the status column of the row matching id, type and the current uid.
	 */
	public boolean updateStatus(String id, int type, int status) {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			ContentValues c = new ContentValues();
			c.put(ConversationItemTable.COL_STATUS, status);
			int updateCount = db.update(ConversationItemTable.TABLE_NAME, c, getIdWhereClause(), new String[] { id,type+"" });
			return updateCount > 0;
		}
	}

    public boolean hasItem(String id, int type) {
        if(TextUtils.isEmpty(id)) {
            return false;
        }

        SQLiteDatabase db = conversationDatabase.getReadableDb();
        Cursor cursor = db.query(getTableName(), null, getIdWhereClause(), new String[] { id, type+"" }, null, null,
                null);
        return exist(cursor);
    }
	
	private String  getIdWhereClause() {
		return ConversationItemTable.COL_ID + " = ? and "+ConversationItemTable.COL_TYPE+" = ? and "+ConversationItemTable.COL_UID+" = "+ApiUrls.getUid(conversationDatabase.getContext());
	}

	private String getTableName() {
		return ConversationItemTable.TABLE_NAME;
	}
}
