package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

/**
 * Base of the DAOs of the chat groups database (ChatDatabaseManager).
 */
public class ChatDao extends BaseDao {

    protected final ChatDatabaseManager chatDatabase;

    public ChatDao(Context context) {
        ChatDatabaseManager db = ChatDatabaseManager.getInstance(context);
        this.chatDatabase = db;
    }
}
