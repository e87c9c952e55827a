/*
 * Hands out one shared helper for the conversation database, holding the folder and item tables,
 * which the DatabaseHelper base creates on first open and upgrades when VERSION rises.
 */
package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.TableDefinition;

import com.elnoren.mobile.chat.dao.ConversationFolderTable;
import com.elnoren.mobile.chat.dao.ConversationItemTable;

/**
 * The database file "mobile_conversation.db".
 */
public class ConversationDatabaseManager extends DatabaseHelper {

    /**
     * Raising this runs onUpgrade for both tables on the next open of an existing file.
     */
    private static final int VERSION = 1;
    private static ConversationDatabaseManager instance;

    private ConversationDatabaseManager(Context context) {
        super(context, "mobile_conversation.db", VERSION);
    }

    /**
     * Synchronized lazy creation, so there is only ever one helper for this file per process.
     */
    public static synchronized ConversationDatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationDatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected TableDefinition[] getTables() {
        // Folders are created before items when the file is new.
        return new TableDefinition[]{
                new ConversationFolderTable(),
                new ConversationItemTable()
        };
    }
}
