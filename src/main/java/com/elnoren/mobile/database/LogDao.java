package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

/**
 * Base of the DAOs of the thread log database (LogDatabaseManager).
 */
public class LogDao extends BaseDao {

    protected final LogDatabaseManager logDatabase;

    public LogDao(Context context) {
        LogDatabaseManager db = LogDatabaseManager.getInstance(context);
        this.logDatabase = db;
    }
}
