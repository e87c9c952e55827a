package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

/**
 * Base of the DAOs of the note books database (NoteDatabaseManager).
 */
public class NoteDao extends BaseDao {

    protected final NoteDatabaseManager noteDatabase;

    public NoteDao(Context context) {
        NoteDatabaseManager db = NoteDatabaseManager.getInstance(context);
        this.noteDatabase = db;
    }
}
