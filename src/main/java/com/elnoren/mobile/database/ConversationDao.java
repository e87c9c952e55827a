package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

/**
 * Base of the DAOs of the conversation folders database (ConversationDatabaseManager).
 */
public class ConversationDao extends BaseDao {

    protected final ConversationDatabaseManager conversationDatabase;

    public ConversationDao(Context context) {
        ConversationDatabaseManager db = ConversationDatabaseManager.getInstance(context);
        this.conversationDatabase = db;
    }
}
