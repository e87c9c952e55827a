/*
 * Hands out one shared helper for the file database, whose single table is FileRelationTable,
 * created on first open and upgraded when VERSION rises.
 */
package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.TableDefinition;

import com.elnoren.mobile.note.db.FileRelationTable;

/**
 * The database file "mobile_file.db".
 */
public class FileDatabaseManager extends DatabaseHelper {

    /**
     * Raising this runs FileRelationTable's upgrade on the next open of an existing file.
     */
    private static final int VERSION = 1;
    private static FileDatabaseManager instance;

    private FileDatabaseManager(Context context) {
        super(context, "mobile_file.db", VERSION);
    }

    /**
     * Synchronized, so concurrent first calls still create just one helper.
     */
    public static synchronized FileDatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so no activity is held by the static field.
            instance = new FileDatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected TableDefinition[] getTables() {
        return new TableDefinition[]{
                new FileRelationTable()
        };
    }
}
