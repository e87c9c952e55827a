/*
 * Hands out one shared helper for the note database and names its six tables, which the
 * DatabaseHelper base creates on first open and upgrades, table by table, when VERSION rises.
 */
package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.TableDefinition;

import com.elnoren.mobile.note.db.NoteTable;
import com.elnoren.mobile.note.db.Note2Table;
import com.elnoren.mobile.note.db.NoteHisTable;
import com.elnoren.mobile.note.db.NoteBookTable;
import com.elnoren.mobile.note.db.DynamicCacheTable;
import com.elnoren.mobile.note.db.NoteImgsTable;

/**
 * The database file "mobile_note.db".
 */
public class NoteDatabaseManager extends DatabaseHelper {

    /**
     * On an existing file, raising this runs each table's onUpgrade, falling back to adding
     * missing columns for tables whose onUpgrade returns false.
     */
    private static final int VERSION = 1;
    private static NoteDatabaseManager instance;

    private NoteDatabaseManager(Context context) {
        super(context, "mobile_note.db", VERSION);
    }

    /**
     * Synchronized, so concurrent first calls build one helper shared by every note DAO.
     */
    public static synchronized NoteDatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the static field never holds on to an
            // activity.
            instance = new NoteDatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected TableDefinition[] getTables() {
        // NoteImgsTable is also listed by the main database manager, so each of the two files
        // keeps its own copy of that table.
        return new TableDefinition[]{
                new NoteTable(),
                new Note2Table(),
                new NoteHisTable(),
                new NoteBookTable(),
                new DynamicCacheTable(),
                new NoteImgsTable()
        };
    }
}
