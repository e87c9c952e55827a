/*
 * Opens the SQLite database db_group at version 1 and creates its table from
 * TopicReplyOrderTable.createTableSql().
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GroupDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "db_group";
    private static final String EMPTY = "";
    public final static int DB_VERSION = 1;
    private Context context;

    public GroupDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TopicReplyOrderTable.createTableSql());
    }

    /**
     * Any version change drops tb_topic_reply_order and rebuilds it through onCreate, so stored
     * rows are discarded rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tb_topic_reply_order");
        onCreate(db);
    }
}
