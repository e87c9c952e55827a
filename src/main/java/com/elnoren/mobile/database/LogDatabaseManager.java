/*
 * Hands out one shared helper for the log database, whose single table is ThreadLogTable, created
 * on first open and upgraded when VERSION rises.
 */
package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.TableDefinition;

import com.elnoren.mobile.note.db.ThreadLogTable;

/**
 * The database file "mobile_log.db".
 */
public class LogDatabaseManager extends DatabaseHelper {

    /**
     * Raising this runs ThreadLogTable's upgrade on the next open of an existing file.
     */
    private static final int VERSION = 1;
    private static LogDatabaseManager instance;

    private LogDatabaseManager(Context context) {
        super(context, "mobile_log.db", VERSION);
    }

    /**
     * Synchronized, so concurrent first calls still create just one helper.
     */
    public static synchronized LogDatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so no activity is held by the static field.
            instance = new LogDatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected TableDefinition[] getTables() {
        return new TableDefinition[]{
                new ThreadLogTable()
        };
    }
}
