/*
 * Keeps one shared SQLite handle to the user data file, which lives in either the public or the
 * current user directory. getDatabase opens it lazily. A new file gets all tables, a version row
 * and a default font row, while an existing file whose stored version is below DB_VERSION gets
 * each table updated or created and its version raised. Both getDatabase and closeDatabase are
 * synchronized on the class, and closing clears the handle so the next getDatabase reopens,
 * possibly in a different directory.
 */
package com.elnoren.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.dao.DbTables;
import com.elnoren.reader.notexml.UserInfoStore;

/**
 * 用户相关的数据的操作。
 */
public class UserDataDbHelper {

    public static final int DB_VERSION = 3;
    public static final String DB_NAME = "user_data.db";

    public static final String CLOUD_SETTINGS_TABLE = "cloud_settings";
    public static final String NOTE_CLOUD_LOG_TABLE = "note_cloud_log";
    public static final String BOOK_MARK_CLOUD_LOG_TABLE = "book_mark_cloud_log";
    public static final String SHARE_RECORDS_TABLE = "share_records";
    public static final String READ_SETTINGS_TABLE = "read_settings";
    public static final String DB_VERSION_TABLE = "db_version";
    public static final String BOOK_NOTE_TABLE = "bookNote";

    /**
     * Shared by every static method here. Methods other than getDatabase assume it has already
     * been opened by getDatabase.
     */
    private static SQLiteDatabase database = null;

    private UserDataDbHelper(Context context) {
        database = null;
    }

    private UserDataDbHelper() {
        database = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            String dbDir = "";
            if (AppConstants.usePublicDir) {
                dbDir = UserInfoStore.getPublicDir();
            } else {
                dbDir = UserInfoStore.getCurrentDir();
            }
            File dbFile = new File(dbDir + "/" + DB_NAME);

            // Whether to create or upgrade is decided by the file's existence before opening, so
            // an existing but empty file goes down the upgrade path.
            boolean isNewFile = false;
            if (!dbFile.exists()) {
                isNewFile = true;
                try {
                    dbFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            } catch (Exception e) {
                e.printStackTrace();
                // The handle stays null on failure, so the next call tries to open again.
                return null;
            }

            if (isNewFile) {
                createTables();
            } else {
                // Example: a file written at version 2 reads as 2 < 3, so tables are upgraded and
                // the stored version becomes 3. A missing or empty version table reads as 0 and is
                // also upgraded.
                int oldVer = readDbVersion(database);
                if (oldVer < DB_VERSION) {
                    upgradeTables();
                    updateDbVersion(DB_VERSION);
                }
            }
        }

        return database;
    }

    /**
     * Tables are created before the rows are inserted, because the version and font inserts need
     * their tables. Both rows share one timestamp.
     */
    private static void createTables() {
        if (database == null)
            return;

        long now = System.currentTimeMillis();
        DbTableHelper.createTable(database, new DbTables.CloudSettingsTable(), null);
        DbTableHelper.createTable(database, new DbTables.NoteCloudLogTable(), null);
        DbTableHelper.createTable(database, new DbTables.BookMarkCloudLogTable(), null);
        DbTableHelper.createTable(database, new DbTables.ShareRecordsTable(), null);
        DbTableHelper.createTable(database, new DbTables.ReadSettingsTable(), null);
        DbTableHelper.createTable(database, new DbTables.DbVersionTable(), null);
        DbTableHelper.createTable(database, new DbTables.BookMarkTable(), null);
        DbTableHelper.createTable(database, new DbTables.BookFontTable(), null);
        DbTableHelper.createTable(database, new DbTables.BookNoteTable(), null);

        insertDbVersion(DB_VERSION, now);
        insertDefaultFont(now);
    }

    /**
     * Each table is updated if present and created otherwise, so a file missing any table gains
     * it. The bookMark and bookFont names are literals here and must match the DbTables
     * definitions.
     */
    private static void upgradeTables() {

        if (DbTableHelper.tableExists(database, CLOUD_SETTINGS_TABLE))
            DbTableHelper.updateTable(database, new DbTables.CloudSettingsTable(), null);
        else
            DbTableHelper.createTable(database, new DbTables.CloudSettingsTable(), null);

        if (DbTableHelper.tableExists(database, NOTE_CLOUD_LOG_TABLE))
            DbTableHelper.updateTable(database, new DbTables.NoteCloudLogTable(), null);
        else
            DbTableHelper.createTable(database, new DbTables.NoteCloudLogTable(), null);

        if (DbTableHelper.tableExists(database, BOOK_MARK_CLOUD_LOG_TABLE))
            DbTableHelper.updateTable(database, new DbTables.BookMarkCloudLogTable(), null);
        else
            DbTableHelper.createTable(database, new DbTables.BookMarkCloudLogTable(), null);

        if (DbTableHelper.tableExists(database, SHARE_RECORDS_TABLE))
            DbTableHelper.updateTable(database, new DbTables.ShareRecordsTable(), null);
        else
            DbTableHelper.createTable(database, new DbTables.ShareRecordsTable(), null);

        if (DbTableHelper.tableExists(database, READ_SETTINGS_TABLE))
            DbTableHelper.updateTable(database, new DbTables.ReadSettingsTable(), null);
        else
            DbTableHelper.createTable(database, new DbTables.ReadSettingsTable(), null);

        if (DbTableHelper.tableExists(database, DB_VERSION_TABLE))
            DbTableHelper.updateTable(database, new DbTables.DbVersionTable(), null);
        else
            DbTableHelper.createTable(database, new DbTables.DbVersionTable(), null);

        if (DbTableHelper.tableExists(database, "bookMark"))
            DbTableHelper.updateTable(database, new DbTables.BookMarkTable(), null);
        else
            DbTableHelper.createTable(database, new DbTables.BookMarkTable(), null);

        if (DbTableHelper.tableExists(database, "bookFont"))
            DbTableHelper.updateTable(database, new DbTables.BookFontTable(), null);
        else
            DbTableHelper.createTable(database, new DbTables.BookFontTable(), null);

        if (DbTableHelper.tableExists(database, BOOK_NOTE_TABLE))
            DbTableHelper.updateTable(database, new DbTables.BookNoteTable(), null);
        else
            DbTableHelper.createTable(database, new DbTables.BookNoteTable(), null);
    }

    public static synchronized void closeDatabase() {
        if (database == null)
            return;

        // Clearing the field even when already closed ensures getDatabase reopens instead of
        // returning a closed handle.
        if (database.isOpen())
            database.close();

        database = null;
    }

    private static int readDbVersion(SQLiteDatabase database) {
        int ver = 0;
        Cursor cursor;
        try {
            // A query failure, such as a missing table, yields version 0 and triggers an upgrade.
            cursor = database.query(DB_VERSION_TABLE, null, null, null, null, null, null);
        } catch (Exception e) {
            return ver;
        }
        if (cursor.getCount() > 0) {
            // Only the first row's version is read.
            cursor.moveToFirst();
            int colNo = cursor.getColumnIndex("version");
            ver = cursor.getInt(colNo);
        }
        cursor.close();
        return ver;
    }

    private static void insertDbVersion(int newVer, long verUpdateTime) {
        // Locale.US keeps the formatted numbers in ASCII digits whatever the device locale.
        String sql =
                String.format(Locale.US, "INSERT INTO %s (version, remark, update_time) VALUES (%d, '', %d);",
                        DB_VERSION_TABLE, newVer, verUpdateTime);
        database.execSQL(sql);
    }

    private static void updateDbVersion(int newVer) {
        if (database == null)
            return;

        long now = System.currentTimeMillis();
        try {
            // After an upgrade the version table can exist but be empty. In that case a row is
            // inserted instead of updated, and the default font is added only when bookFont is
            // also empty, which avoids a second default font.
            if (DatabaseUtils.queryNumEntries(database, DB_VERSION_TABLE) == 0) {
                // No version row yet: store one, and the default font if none is stored.
                insertDbVersion(newVer, now);
                if (DatabaseUtils.queryNumEntries(database, "bookFont") == 0)
                    insertDefaultFont(now);
                return;
            }
            // Updates every row of the version table.
            database.execSQL("UPDATE " + DB_VERSION_TABLE + " SET version=" + newVer
                    + ", update_time=" + now + ";");
        } catch (SQLException e) {
            // A failed update is only logged, so the stored version stays old and the upgrade runs
            // again at the next open.
            Log.e("UsersDbHelper", "update database version failed. newVer =" + newVer);
        }
    }

    private static void insertDefaultFont(long now) {
        // The default font row has fontDefault 1 and the same time for insertTime and updateTime.
        String sql =
                String.format(Locale.US,
                        "INSERT INTO %s (fontTitle, fontName, fontDefault, insertTime, updateTime) VALUES ('黑体', 'simhei.ttf', 1, %d, %d);",
                        "bookFont", now, now);
        database.execSQL(sql);
    }
}
