/*
 * Stores group records, each an id, a members string and a member count, in the ChatGroupInfo
 * table of the chat database reached through the inherited chatDatabase. One shared instance comes
 * from getInstance. Reads go through the readable handle and the static mapper, and writes go
 * through the writable handle and toContentValues. Every lookup, update and delete matches a row
 * by its id column, and saveChatGroup combines hasChatGroup with insert or update so callers need
 * not know whether the row already exists.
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
import com.elnoren.mobile.chat.bean.ChatGroupHelp;
import com.elnoren.mobile.database.ChatDao;

public class ChatGroupDao extends ChatDao {
	private static ChatGroupDao instance;

	/**
	 * Lazily creates the single instance under the class lock and keeps only the application
	 * context, so passing an Activity does not tie the instance to that Activity's lifetime.
	 */
	public static synchronized ChatGroupDao getInstance(Context context) {
		if (instance == null) {
			instance = new ChatGroupDao(context.getApplicationContext());
		}
		return instance;
	}

	private ChatGroupDao(Context context) {
		super(context);
	}

	/**
	 * Turns the current cursor row into a ChatGroupHelp by column name, reading the same three
	 * fields that toContentValues writes.
	 */
	public static final RowMapper<ChatGroupHelp> mapper = new AbstractRowMapper() {
		@Override
		public Object mapRow(Cursor cursor) throws SQLiteException {
			return readChatGroup(cursor);
		}

		public ChatGroupHelp readChatGroup(Cursor cursor)  throws SQLiteException {
			ChatGroupHelp cgh = new ChatGroupHelp();
			cgh.setId(getString(cursor, ChatGroupTable.COL_ID));
			cgh.setMembers(getString(cursor, ChatGroupTable.COL_MEMBERS));
			cgh.setMembersSize(getInt(cursor, ChatGroupTable.COL_MEMBERS_SIZE));
			return cgh;
		}
	};

	public ChatGroupHelp getChatGroup(String id) {
		SQLiteDatabase db = chatDatabase.getReadableDb();
		Cursor c = db.query(ChatGroupTable.TABLE_NAME, null, getIdWhereClause(), new String[] { id }, null, null, null);
		return get(c, mapper);
	}

	public boolean deleteChatGroup(String id) {
		SQLiteDatabase db = chatDatabase.getWritableDb();
		int deleteCount = db.delete(ChatGroupTable.TABLE_NAME, getIdWhereClause(), new String[] { id });
		return deleteCount > 0;
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive id counts
	 * as success.
	 */
	public boolean insertChatGroup(ChatGroupHelp chatGroupHelp) {
		synchronized (this) {
			SQLiteDatabase db = chatDatabase.getWritableDb();
			ContentValues cv = toContentValues(chatGroupHelp);
			long status = db.insert(ChatGroupTable.TABLE_NAME, null, cv);

			return status > 0;
		}
	}

	public boolean updateChatGroup(ChatGroupHelp chatGroupHelp) {
		synchronized (this) {
			SQLiteDatabase db = chatDatabase.getWritableDb();
			ContentValues cv = toContentValues(chatGroupHelp);
			int updateCount = db.update(ChatGroupTable.TABLE_NAME, cv, getIdWhereClause(), new String[] { chatGroupHelp.getId() });
			return updateCount > 0;
		}
	}

	/**
	 * Chooses update when a row with this id exists and insert otherwise; an empty id makes
	 * hasChatGroup return false, so an insert is tried.
	 */
	public boolean saveChatGroup(ChatGroupHelp chatGroupHelp) {
		boolean exist = hasChatGroup(chatGroupHelp.getId());
		if (exist) {
			return updateChatGroup(chatGroupHelp);
		} else {
			return insertChatGroup(chatGroupHelp);
		}

	}

	/**
	 * Deletes every row and returns true whatever the deleted count.
	 */
	public boolean clearChatGroups() {
		synchronized (this) {
			SQLiteDatabase db = chatDatabase.getWritableDb();
			db.delete(ChatGroupTable.TABLE_NAME, null, null);
			return true;
		}
	}

	private ContentValues toContentValues(ChatGroupHelp chatGroupHelp) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(ChatGroupTable.COL_ID, chatGroupHelp.getId());
		contentValues.put(ChatGroupTable.COL_MEMBERS, chatGroupHelp.getMembers());
		contentValues.put(ChatGroupTable.COL_MEMBERS_SIZE, chatGroupHelp.getMembersSize());

		return contentValues;
	}

    public boolean hasChatGroup(String id) {
        if(TextUtils.isEmpty(id)) {
            return false;
        }

        SQLiteDatabase db = chatDatabase.getReadableDb();
        Cursor cursor = db.query(getTableName(), null, getIdWhereClause(), new String[] { id }, null, null,
                null);
        return exist(cursor);
    }
	
	private String getTableName() {
		return ChatGroupTable.TABLE_NAME;
	}

	private String  getIdWhereClause() {
		return ChatGroupTable.COL_ID + " = ?";
	}
}
