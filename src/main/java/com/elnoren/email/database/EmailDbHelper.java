/*
 * Opens the app's SQLite mail database at schema version 3 through one shared helper. getInstance
 * builds it lazily, onCreate lays out seven tables, onUpgrade runs version-gated steps in order,
 * and releaseInstance closes the connection and clears the shared helper so the next getInstance
 * starts afresh. The SQL hard-codes the table names, and a name field is read only when the
 * failure queue is dropped.
 */
package com.elnoren.email.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elnoren.email.dao.TableSchema;
import com.elnoren.email.utils.LogUtils2;

/**
 * @description: 邮件数据库操作类
 */

public class EmailDbHelper extends SQLiteOpenHelper implements TableSchema {
    /**
     * Only accountBindTableName is final. Reassigning any other name at runtime would redirect
     * only code that reads the field, such as the DROP in onUpgrade, and not the CREATE
     * statements.
     */
    public static String accountTableName = "AccountTable";
    public static String folderTableName = "FolderTable";
    public static String mailTableName = "MailTable";
    public static String serverTableName = "ServerTable";
    public static String attachmentTableName = "AttachmentTable";
    public static String failQueueTableName = "FailQueueTable";
    public static final String accountBindTableName = "AccountBindTable";

    private final static String logTag = "EmailDBHelper.class";
    private static EmailDbHelper instance = null;
    private static String dbName = "elnoren_mail.db";
    /**
     * Raising this number makes existing databases run onUpgrade; each new step belongs under its
     * own oldVersion guard there.
     */
    private static final int dbVersion = 3;

    public EmailDbHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    /**
     * Synchronized so that concurrent first calls still produce one helper, and the application
     * context keeps the static helper from holding a shorter-lived Context. The public constructor
     * bypasses this and makes separate helpers.
     */
    public static synchronized EmailDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EmailDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so onCreate can be rerun on an existing database, as
        // onUpgrade does below version 2; a table that already exists keeps its old columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS AccountTable (uid INTEGER primary key autoincrement, loginName TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ServerTable ("
                + "loginName  TEXT, password TEXT, connectionType  INTEGER ,serverName TEXT, port INTEGER, authType INTEGER, authToken TEXT, protocol INTEGER, uid INTEGER, "
                + "FOREIGN KEY(uid) REFERENCES AccountTable(uid))");
        db.execSQL("CREATE TABLE IF NOT EXISTS FolderTable (\n"
                + "                    folderId INTEGER PRIMARY KEY autoincrement, uid INTEGER, \n"
                + "                    folderName TEXT, \n"
                + "                    unReadMailCount INTEGER,\n"
                + "                    type INTEGER, \n"
                + "                    FOREIGN KEY(uid) REFERENCES AccountTable(uid))");
        db.execSQL("CREATE TABLE IF NOT EXISTS MailTable (\n"
                + "mailID INTEGER  PRIMARY KEY autoincrement, \n"
                + "uid INTEGER, \n"
                + "folderId INTEGER, \n"
                + "isStar INTEGER, \n"
                + "isEnvelope INTEGER, \n"
                + "subject TEXT, \n"
                + "fromAdd TEXT, \n"
                + "toAdd TEXT, \n"
                + "cc TEXT, \n"
                + "bcc TEXT, \n"
                + "body TEXT, \n"
                + "textBody TEXT, \n"
                + "msgId TEXT, \n"
                + "msgUid TEXT, \n"
                + "isHasAttach INTEGER, \n"
                + "msgnum INTEGER, \n"
                + "isHtml INTEGER, \n"
                + "data BLOB, \n"
                + "attachmentId TEXT, \n"
                + "dateTime TimeStamp, \n"
                + "isRead INTEGER, \n"
                + "action INTEGER, \n"
                + "status INTEGER, \n"
                + "error BLOB\n"
                + ")");
        // AttachmentTable has no key and ties rows to a mail only through the msgId text column,
        // so duplicate rows are possible.
        db.execSQL("CREATE TABLE IF NOT EXISTS AttachmentTable ( "
                + "msgId TEXT, "
                + "localPath TEXT, "
                + "attachName TEXT, "
                + "remoteUrl TEXT, "
                + "favorite INTEGER"
                + ")");
        // This FailQueueTable definition is repeated verbatim in both upgrade steps; a column
        // change must go into all three copies, or new and upgraded databases will differ.
        db.execSQL("CREATE TABLE IF NOT EXISTS FailQueueTable (\n"
                + "uid INTEGER, \n"
                + "folderId INTEGER, \n"
                + "msgId TEXT, \n"
                + "msgUid TEXT, \n"
                + "isHasAttach INTEGER, \n"
                + "optType INTEGER, \n"
                + "type INTEGER, \n"
                + "optParam1 TEXT, \n"
                + "optParam2 TEXT, \n"
                + "optParam3 TEXT, \n"
                + "optParam4 TEXT, \n"
                + "optParam5 TEXT, \n"
                + "optCount INTEGER, \n"
                + "failTime INTEGER, \n"
                + "lastOptTime INTEGER\n"
                + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS AccountBindTable (\n"
                + "uid INTEGER, \n"
                + "studyUid TEXT, \n"
                + "loginName TEXT, \n"
                + "isDelete INTEGER, \n"
                + "isCurrent INTEGER \n"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative: an upgrade from version 1 runs all three in order, and one
        // from version 2 runs the last two.
        if (oldVersion < 2) {
            LogUtils2.log(logTag, "当oldVersion < 2 oldVersion = " + oldVersion + "newVersion= " + newVersion + "db Current Version " + db.getVersion());
            onCreate(db);
        }

        if (oldVersion < 3) {
            LogUtils2.log(logTag, "当oldVersion < 3 oldVersion = " + oldVersion + "newVersion= " + newVersion + "db Current Version " + db.getVersion());
            db.execSQL("CREATE TABLE IF NOT EXISTS AccountBindTable (\n"
                    + "uid INTEGER, \n"
                    + "studyUid TEXT, \n"
                    + "loginName TEXT, \n"
                    + "isDelete INTEGER, \n"
                    + "isCurrent INTEGER \n"
                    + ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS FailQueueTable (\n"
                    + "uid INTEGER, \n"
                    + "folderId INTEGER, \n"
                    + "msgId TEXT, \n"
                    + "msgUid TEXT, \n"
                    + "isHasAttach INTEGER, \n"
                    + "optType INTEGER, \n"
                    + "type INTEGER, \n"
                    + "optParam1 TEXT, \n"
                    + "optParam2 TEXT, \n"
                    + "optParam3 TEXT, \n"
                    + "optParam4 TEXT, \n"
                    + "optParam5 TEXT, \n"
                    + "optCount INTEGER, \n"
                    + "failTime INTEGER, \n"
                    + "lastOptTime INTEGER\n"
                    + ")");
        }
        // newVersion is at most 3 here, so every upgrade reaches this step. FailQueueTable is
        // therefore dropped and rebuilt empty, even right after the step above created it.
        if (oldVersion < 4) {
            LogUtils2.log(logTag, "当oldVersion < 4 oldVersion = " + oldVersion + "newVersion= " + newVersion + "db Current Version " + db.getVersion());
            db.execSQL("DROP TABLE IF EXISTS " + failQueueTableName);
            db.execSQL("CREATE TABLE IF NOT EXISTS FailQueueTable (\n"
                    + "uid INTEGER, \n"
                    + "folderId INTEGER, \n"
                    + "msgId TEXT, \n"
                    + "msgUid TEXT, \n"
                    + "isHasAttach INTEGER, \n"
                    + "optType INTEGER, \n"
                    + "type INTEGER, \n"
                    + "optParam1 TEXT, \n"
                    + "optParam2 TEXT, \n"
                    + "optParam3 TEXT, \n"
                    + "optParam4 TEXT, \n"
                    + "optParam5 TEXT, \n"
                    + "optCount INTEGER, \n"
                    + "failTime INTEGER, \n"
                    + "lastOptTime INTEGER\n"
                    + ")");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Acts on the shared static helper whichever instance it is called on. getWritableDatabase may
     * open the database only to close it, and any failure is logged before the reference is
     * cleared.
     */
    public void releaseInstance() {
        if (instance != null) {
            try {
                //关闭数据库链接
                instance.getWritableDatabase().close();
            } catch (Exception e) {
                LogUtils2.log(logTag, Log.getStackTraceString(e));
            }
            instance = null;
        }
    }
}
