package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

/**
 * Base of the DAOs of the file relations database (FileDatabaseManager).
 */
public class FileDao extends BaseDao {

    protected final FileDatabaseManager fileDatabase;

    public FileDao(Context context) {
        FileDatabaseManager db = FileDatabaseManager.getInstance(context);
        this.fileDatabase = db;
    }
}
