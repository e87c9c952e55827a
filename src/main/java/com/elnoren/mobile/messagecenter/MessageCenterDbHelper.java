/*
 * Creates and migrates the SQLite file that MessageCenterDao works on. SQLiteOpenHelper calls
 * onCreate when the database is first created, which builds the category, profile and body tables.
 * It calls onUpgrade when the stored version is below the version passed in, which is DB_VERSION
 * when the context-only constructor is used. The upgrade rebuilds the profile and body tables from
 * a version-1 file by renaming each one, creating it afresh, copying the rows across and dropping
 * the renamed copy.
 */
package com.elnoren.mobile.messagecenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elnoren.mobile.messagecenter.MessageCenterContract.MessageBodyColumns;
import com.elnoren.mobile.messagecenter.MessageCenterContract.MessageCategoryColumns;
import com.elnoren.mobile.messagecenter.MessageCenterContract.MessageProfileColumns;

public class MessageCenterDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "d";

    /**
     * Lets a caller choose the file name, cursor factory and version. The DAO uses only the
     * context-only constructor.
     */
    public MessageCenterDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public MessageCenterDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Ties the file to DB_NAME and DB_VERSION, so raising the contract's version is what sends
     * existing installs through onUpgrade.
     */
    public MessageCenterDbHelper(Context context) {
        super(context, MessageCenterContract.DB_NAME, null, MessageCenterContract.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "inner onCreate called");
        createCategoryTable(db);
        createProfileTable(db);
        createBodyTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "inner onUpgrade called");
        Log.w(TAG, "Upgrade database from version " + oldVersion + " to "
                + newVersion + " , which will destroy all old data");
        // 分类表不做迁移，仅迁移缩略信息表和body表
        upgradeProfileTable(db, oldVersion);
        // Runs after the profile migration, but the two are independent because each touches only
        // its own table.
        upgradeBodyTable(db, oldVersion);
    }

    private void createCategoryTable(SQLiteDatabase db) {
        // id is INTEGER here, while the profile table stores its id as TEXT; the DAO reads and
        // writes each with the matching type.
        String sql = "CREATE TABLE " + MessageCategoryColumns.TABLE_NAME +
                " (" + MessageCategoryColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                MessageCategoryColumns.COLUMN_ID + " INTEGER, " +
                MessageCategoryColumns.COLUMN_NAME + " TEXT, " +
                MessageCategoryColumns.COLUMN_NEED_LOGIN + " INTEGER, " +
                MessageCategoryColumns.COLUMN_UNIT_ID + " TEXT);";
        db.execSQL(sql);
    }

    private void createProfileTable(SQLiteDatabase db) {
        // The same statement serves both first creation and step 2 of the version-1 upgrade, so a
        // column added here must also be added to the copy list in upgradeProfileTable.
        String sql = "CREATE TABLE " + MessageProfileColumns.TABLE_NAME +
                " (" + MessageProfileColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                MessageProfileColumns.COLUMN_ID + " TEXT, " +
                MessageProfileColumns.COLUMN_UID + " TEXT, " +
                MessageProfileColumns.COLUMN_CATA_ID + " INTEGER, " +
                MessageProfileColumns.COLUMN_TYPE_ID + " INTEGER, " +
                MessageProfileColumns.COLUMN_TYPE_NAME + " TEXT, " +
                MessageProfileColumns.COLUMN_TITLE + " TEXT, " +
                MessageProfileColumns.COLUMN_SENDER + " TEXT, " +
                MessageProfileColumns.COLUMN_SENDER_NAME + " TEXT, " +
                MessageProfileColumns.COLUMN_SEND_TIME + " INTEGER, " +
                MessageProfileColumns.COLUMN_END_TIME + " INTEGER, " +
                MessageProfileColumns.COLUMN_UPDATE_TIME + " INTEGER, " +
                MessageProfileColumns.COLUMN_DESCRIPTION + " TEXT," +
                MessageProfileColumns.COLUMN_BODY + " TEXT, " +
                MessageProfileColumns.COLUMN_LOGO_IMG + " TEXT, " +
                MessageProfileColumns.COLUMN_INVALID + " INTEGER, " +
                MessageProfileColumns.COLUMN_UNREAD + " INTEGER);";
        db.execSQL(sql);
    }

    private void createBodyTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + MessageBodyColumns.TABLE_NAME +
                " (" + MessageBodyColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                MessageBodyColumns.COLUMN_CATE_ID + " INTEGER, " +
                MessageBodyColumns.COLUMN_MSG_ID + " TEXT, " +
                MessageBodyColumns.COLUMN_TYPE_ID + " INTEGER, " +
                MessageBodyColumns.COLUMN_BODY + " TEXT);";
        db.execSQL(sql);
    }

    private void upgradeProfileTable(SQLiteDatabase db, int oldVersion) {
        // Only an oldVersion of 1 has a case. For any other value the switch does nothing and the
        // table keeps its current layout.
        switch (oldVersion) {
            case 1: {
                // 1.将老的数据库表改名为临时表
                String alertTableToTempSQL = "ALTER TABLE " + MessageProfileColumns.TABLE_NAME
                        + " RENAME TO " + MessageCenterContract.TABLE_PROFILE + "_temp";
                // Renaming first frees the table name so that createProfileTable can reuse it.
                db.execSQL(alertTableToTempSQL);

                // 2.创建新表
                createProfileTable(db);

                // 3.1 将老的数据插入到新版的表中
                String newTableColumns = MessageProfileColumns._ID + "," +
                        MessageProfileColumns.COLUMN_ID + "," +
                        MessageProfileColumns.COLUMN_UID + "," +
                        MessageProfileColumns.COLUMN_CATA_ID + "," +
                        MessageProfileColumns.COLUMN_TYPE_ID + "," +
                        MessageProfileColumns.COLUMN_TYPE_NAME + "," +
                        MessageProfileColumns.COLUMN_TITLE + "," +
                        MessageProfileColumns.COLUMN_SENDER + "," +
                        MessageProfileColumns.COLUMN_SENDER_NAME + "," +
                        MessageProfileColumns.COLUMN_SEND_TIME + "," +
                        MessageProfileColumns.COLUMN_END_TIME + "," +
                        MessageProfileColumns.COLUMN_UPDATE_TIME + "," +
                        MessageProfileColumns.COLUMN_DESCRIPTION + "," +
                        MessageProfileColumns.COLUMN_BODY + "," +
                        MessageProfileColumns.COLUMN_LOGO_IMG + "," +
                        MessageProfileColumns.COLUMN_INVALID + "," +
                        MessageProfileColumns.COLUMN_UNREAD;

                // 3.2 读取临时表中的数据，并按照新表的结构插入数据
                String insertUserSql = "INSERT INTO " + MessageCenterContract.TABLE_PROFILE
                        + "(" + newTableColumns + ")"
                        + " SELECT " + newTableColumns
                        + " FROM " + MessageCenterContract.TABLE_PROFILE + "_temp";
                // The SELECT names every column of the new layout, so the version-1 table must
                // already have all seventeen columns or this statement throws. Copying _id keeps
                // each row's key unchanged.
                db.execSQL(insertUserSql);

                // 4.删除临时表
                String dropUserTemp = "DROP TABLE " + MessageCenterContract.TABLE_PROFILE + "_temp";
                // Dropped only after the copy, so the old rows exist in one of the two tables at
                // every step.
                db.execSQL(dropUserTemp);
            }
        }
    }

    /**
     * Follows the same rename, create, copy and drop order as upgradeProfileTable, over the body
     * table's five columns.
     */
    private void upgradeBodyTable(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            case 1: {
                // 1.将老的数据库表改名为临时表
                String alertTableToTempSQL = "ALTER TABLE " + MessageBodyColumns.TABLE_NAME
                        + " RENAME TO " + MessageCenterContract.TABLE_BODY + "_temp";
                db.execSQL(alertTableToTempSQL);

                // 2.创建新表
                createBodyTable(db);

                // 3.1 将老的数据插入到新版的表中
                String newTableColumns = MessageBodyColumns._ID + "," +
                        MessageBodyColumns.COLUMN_CATE_ID + "," +
                        MessageBodyColumns.COLUMN_MSG_ID + "," +
                        MessageBodyColumns.COLUMN_TYPE_ID + "," +
                        MessageBodyColumns.COLUMN_BODY;

                // 3.2 读取临时表中的数据，并按照新表的结构插入数据
                String insertUserSql = "INSERT INTO " + MessageCenterContract.TABLE_BODY
                        + "(" + newTableColumns + ")"
                        + " SELECT " + newTableColumns
                        + " FROM " + MessageCenterContract.TABLE_BODY + "_temp";
                // The version-1 body table must already hold each of the five listed columns,
                // including _id, for this copy to succeed.
                db.execSQL(insertUserSql);

                // 4.删除临时表
                String dropUserTemp = "DROP TABLE " + MessageCenterContract.TABLE_BODY + "_temp";
                db.execSQL(dropUserTemp);
            }
        }
    }
}
