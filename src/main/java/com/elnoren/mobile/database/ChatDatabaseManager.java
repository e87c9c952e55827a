/*
 * Hands out one shared helper for the chat database, whose only table is ChatGroupTable; the
 * DatabaseHelper base creates that table on first open and runs its upgrade when VERSION rises.
 */
package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.TableDefinition;

import com.elnoren.mobile.chat.dao.ChatGroupTable;

/**
 * The database file "mobile_chat.db".
 */
public class ChatDatabaseManager extends DatabaseHelper {

    /**
     * Raising this number makes the next open run onUpgrade for ChatGroupTable with the stored and
     * new versions.
     */
    private static final int VERSION = 1;
    private static ChatDatabaseManager instance;

    private ChatDatabaseManager(Context context) {
        super(context, "mobile_chat.db", VERSION);
    }

    /**
     * Synchronized, so two threads asking first at the same time still get a single helper.
     */
    public static synchronized ChatDatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the static field never holds on to an
            // activity.
            instance = new ChatDatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected TableDefinition[] getTables() {
        return new TableDefinition[]{
                new ChatGroupTable()
        };
    }
}
