/*
 * Hands out one shared helper for the main database and names its nine tables, which the
 * DatabaseHelper base creates on first open and upgrades when VERSION rises.
 */
package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.TableDefinition;

import com.elnoren.mobile.unit.database.UnitTable;
import com.elnoren.mobile.search.history.SearchHistoryTable;
import com.elnoren.mobile.resource.flower.standard.PetalStandardTable;
import com.elnoren.mobile.download.db.DownloadAssistTable;
import com.elnoren.mobile.note.db.NoteImgsTable;
import com.elnoren.mobile.contacts.dao.ContactDepartmentTable;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoTable;
import com.elnoren.mobile.chat.dao.ChatGroupTable;
import com.elnoren.mobile.group.dao.GroupSearchHistoryTable;

/**
 * The database file "mobile_main.db".
 */
public class DatabaseManager extends DatabaseHelper {

    /**
     * When this rises, each listed table first gets its own onUpgrade; any table that returns
     * false has its missing columns added instead.
     */
    private static final int VERSION = 1;
    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        super(context, "mobile_main.db", VERSION);
    }

    /**
     * Synchronized, so the first callers on different threads still share one instance; later
     * calls return it unchanged.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context lets the static field outlive the caller's activity.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected TableDefinition[] getTables() {
        // NoteImgsTable, ContactDepartmentTable, ContactPersonInfoTable and ChatGroupTable also
        // appear in the note, contact and chat managers, so each of those database files holds its
        // own separate copy of the table.
        return new TableDefinition[]{
                new UnitTable(),
                new SearchHistoryTable(),
                new PetalStandardTable(),
                new DownloadAssistTable(),
                new NoteImgsTable(),
                new ContactDepartmentTable(),
                new ContactPersonInfoTable(),
                new ChatGroupTable(),
                new GroupSearchHistoryTable()
        };
    }
}
