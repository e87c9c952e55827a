/*
 * Keeps conversation folders in the ConversationFolder table of the conversation database; each
 * folder has an id, a name, create and update times, a pid, a level and an ignored flag. A single
 * instance from getInstance serves all callers. Reads build ConversationFolder objects through the
 * static mapper and writes flatten them with toContentValues, so both must list the same seven
 * columns. get, delete, update and hasFolder match rows by id, and hasFolderNamed matches by name.
 * replaceAllFolders swaps the whole table inside one transaction, while clearFolders removes
 * everything except the ROOT_SYSTEM_MSG row.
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
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.database.ConversationDao;

import java.util.List;

public class ConversationFolderDao extends ConversationDao {
	private static ConversationFolderDao instance;

	/**
	 * Lazily builds the one instance under the class lock, holding only the application context.
	 */
	public static synchronized ConversationFolderDao getInstance(Context context) {
		if (instance == null) {
			instance = new ConversationFolderDao(context.getApplicationContext());
		}
		return instance;
	}

	private ConversationFolderDao(Context context) {
		super(context);
	}

	/**
	 * Reads one cursor row by column name into a ConversationFolder; level and ignored come back
	 * as ints and the two times as longs.
	 */
	public static final RowMapper<ConversationFolder> mapper = new AbstractRowMapper() {
		@Override
		public Object mapRow(Cursor cursor) throws SQLiteException {
			return readConversationFolder(cursor);
		}

		public ConversationFolder readConversationFolder(Cursor cursor)  throws SQLiteException {
			ConversationFolder f = new ConversationFolder();
			f.setId(getString(cursor, ConversationFolderTable.COL_ID));
			f.setName(getString(cursor, ConversationFolderTable.COL_NAME));
			f.setCreateTime(getLong(cursor, ConversationFolderTable.COL_CREATE_TIME));
			f.setUpdateTime(getLong(cursor, ConversationFolderTable.COL_UPDATE_TIME));
			f.setPid(getString(cursor, ConversationFolderTable.COL_PID));
			f.setLevel(getInt(cursor, ConversationFolderTable.COL_LEVEL));
			f.setIgnored(getInt(cursor, ConversationFolderTable.COL_IGNORED));
			return f;
		}
	};

	/**
	 * Runs an unfiltered query, so every folder row is returned in no set order.
	 */
	public List<ConversationFolder> getAllFolders() {
		SQLiteDatabase db = conversationDatabase.getReadableDb();
		Cursor c = db.query(ConversationFolderTable.TABLE_NAME, null, null, null, null, null, null);
		return query(c, mapper);
	}

	public ConversationFolder getFolder(String id) {
		SQLiteDatabase db = conversationDatabase.getReadableDb();
		Cursor c = db.query(ConversationFolderTable.TABLE_NAME, null, getIdWhereClause(), new String[] { id }, null, null, null);
		return get(c, mapper);
	}

	public boolean deleteFolder(String id) {
		SQLiteDatabase db = conversationDatabase.getWritableDb();
		int deleteCount = db.delete(ConversationFolderTable.TABLE_NAME, getIdWhereClause(), new String[] { id });
		return deleteCount > 0;
	}

	public boolean insertFolder(ConversationFolder f) {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			ContentValues c = toContentValues(f);
			long status = db.insert(ConversationFolderTable.TABLE_NAME, null, c);

			return status > 0;
		}
	}

	/**
	 * A null list returns false and leaves the table untouched. The delete and all inserts share
	 * one transaction. The first insert that returns -1 stops the loop and leaves the transaction
	 * unmarked, so endTransaction rolls back the delete as well. With three folders where the
	 * second insert fails, the result is false and the old rows remain. An empty list deletes
	 * every row and returns true.
	 */
	public boolean replaceAllFolders(List<ConversationFolder> folders) {
		if (null == folders) {
			return false;
		}
		synchronized(this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			db.beginTransaction();
			boolean result = false;
			db.delete(ConversationFolderTable.TABLE_NAME, null, null);
			result = true;
			for (ConversationFolder f : folders) {
				long status = db.insert(ConversationFolderTable.TABLE_NAME, null, toContentValues(f));
				if (status <= 0) {
					result = false;
					break;
				}
			}
			if (result) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
			return result;
		}
	}

	public boolean updateFolder(ConversationFolder f) {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			ContentValues c = toContentValues(f);
			int updateCount = db.update(ConversationFolderTable.TABLE_NAME, c, getIdWhereClause(), new String[] { f.getId() });
			return updateCount > 0;
		}
	}

	/**
	 * Updates when a row with this id exists and inserts otherwise; an empty id goes straight to
	 * insert.
	 */
	public boolean saveFolder(ConversationFolder f) {
		boolean exist = hasFolder(f.getId());
		if (exist) {
			return updateFolder(f);
		} else {
			return insertFolder(f);
		}
		
	}

	/**
	 * Only the row whose id is ROOT_SYSTEM_MSG is kept by the filter. Rows with a null id also
	 * stay, because a != comparison with NULL is never true in SQL. Always returns true.
	 */
	public boolean clearFolders() {
		synchronized (this) {
			SQLiteDatabase db = conversationDatabase.getWritableDb();
			db.delete(ConversationFolderTable.TABLE_NAME, ConversationFolderTable.COL_ID+"!=?", new String[] { "ROOT_SYSTEM_MSG"});
			return true;
		}
	}

	private ContentValues toContentValues(ConversationFolder f) {
		ContentValues v = new ContentValues();
		v.put(ConversationFolderTable.COL_ID, f.getId());
		v.put(ConversationFolderTable.COL_NAME, f.getName());
		v.put(ConversationFolderTable.COL_CREATE_TIME, f.getCreateTime());
		v.put(ConversationFolderTable.COL_UPDATE_TIME, f.getUpdateTime());
		v.put(ConversationFolderTable.COL_PID, f.getPid());
		v.put(ConversationFolderTable.COL_LEVEL, f.getLevel());
		v.put(ConversationFolderTable.COL_IGNORED, f.getIgnored());
		return v;
	}

    public boolean hasFolder(String id) {
        if(TextUtils.isEmpty(id)) {
            return false;
        }

        SQLiteDatabase db = conversationDatabase.getReadableDb();
        Cursor cursor = db.query(getTableName(), null, getIdWhereClause(), new String[] { id }, null, null,
                null);
        return exist(cursor);
    }

	/**
	 * Runs the same existence check as hasFolder but on the name column; an empty name returns
	 * false without querying.
	 */
	public boolean hasFolderNamed(String name) {
		if(TextUtils.isEmpty(name)) {
            return false;
        }

        SQLiteDatabase db = conversationDatabase.getReadableDb();
        String whereClause = ConversationFolderTable.COL_NAME+" = ?";
        Cursor cursor = db.query(getTableName(), null, whereClause, new String[] { name }, null, null,
                null);
        return exist(cursor);
	}
	
	private String getTableName() {
		return ConversationFolderTable.TABLE_NAME;
	}

	private String  getIdWhereClause() {
		return ConversationFolderTable.COL_ID + " = ?";
	}
}
