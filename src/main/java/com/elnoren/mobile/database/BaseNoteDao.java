package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

/**
 * Base of the DAOs of the notes database (NoteDatabaseManager).
 */
public class BaseNoteDao extends BaseDao {

    protected final NoteDatabaseManager noteDatabase;

    public BaseNoteDao(Context context) {
        NoteDatabaseManager db = NoteDatabaseManager.getInstance(context);
        this.noteDatabase = db;
    }
}
