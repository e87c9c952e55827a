/*
 * Opens and migrates the SQLite database "db_forward_history", which holds two tables with the
 * same column layout: tb_forward_history and tb_note_topic_history. A fresh install goes through
 * onCreate and gets both tables at the current schema directly, while existing databases go
 * through the cumulative steps in onUpgrade instead, so the two paths must end with the same
 * columns.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ForwardHistoryDbHelper extends SQLiteOpenHelper {
    private static final String EMPTY_VALUE = "";

    /**
     * Default constructor for the app database at schema version 3; raising this number is what
     * makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    public ForwardHistoryDbHelper(Context context) {
        super(context, "db_forward_history", null, 3);
    }

    /**
     * Lets a caller choose the database name and version, for example to open a separate file.
     */
    public ForwardHistoryDbHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    public ForwardHistoryDbHelper(Context context, String databaseName,
                                  SQLiteDatabase.CursorFactory cursorFactory, int databaseVersion) {
        super(context, databaseName, cursorFactory, databaseVersion);
    }

    /**
     * Runs only when the database file does not exist yet, so both tables start with top_sign and
     * order_number already present and onUpgrade is skipped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createForwardHistoryTable(db);
        createNoteTopicHistoryTable(db);
    }

    private void createForwardHistoryTable(SQLiteDatabase db) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("CREATE TABLE tb_forward_history");
        // Rows carry a text id and a json text payload, scoped by user_id and target_type; user_id
        // is a TEXT column with a default of 0, and update_time, top_sign and order_number also
        // default to 0.
        stringBuffer.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        stringBuffer.append("user_id TEXT DEFAULT 0, ");
        stringBuffer.append("target_type INTEGER DEFAULT 0, ");
        stringBuffer.append("id TEXT, ");
        stringBuffer.append("json TEXT, ");
        stringBuffer.append("update_time INTEGER DEFAULT 0, ");
        stringBuffer.append("top_sign INTEGER DEFAULT 0, ");
        stringBuffer.append("order_number INTEGER DEFAULT 0");
        stringBuffer.append(");");
        db.execSQL(stringBuffer.toString());
    }

    /**
     * Column list mirrors createForwardHistoryTable and has to stay in step with it, since
     * onUpgrade copies between the two tables by column name.
     */
    private void createNoteTopicHistoryTable(SQLiteDatabase db) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("CREATE TABLE ");
        stringBuffer.append("tb_note_topic_history");
        stringBuffer.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        stringBuffer.append("user_id TEXT DEFAULT 0, ");
        stringBuffer.append("target_type INTEGER DEFAULT 0, ");
        stringBuffer.append("id TEXT, ");
        stringBuffer.append("json TEXT, ");
        stringBuffer.append("update_time INTEGER DEFAULT 0, ");
        stringBuffer.append("top_sign INTEGER DEFAULT 0, ");
        stringBuffer.append("order_number INTEGER DEFAULT 0");
        stringBuffer.append(");");
        db.execSQL(stringBuffer.toString());
    }

    /**
     * The version checks are not else-branches: a database at version 1 runs both blocks in order,
     * so tb_forward_history gains top_sign and order_number before the version-3 step selects
     * them, while a version-2 database runs only the second block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("ALTER TABLE ");
            stringBuilder.append("tb_forward_history");
            stringBuilder.append(" ADD top_sign INTEGER DEFAULT 0");
            db.execSQL(stringBuilder.toString());

            stringBuilder = new StringBuilder();
            stringBuilder.append("ALTER TABLE ");
            stringBuilder.append("tb_forward_history");
            stringBuilder.append(" ADD order_number INTEGER DEFAULT 0");
            db.execSQL(stringBuilder.toString());
        }

        // Creates the note table first and then fills it with an INSERT ... SELECT from
        // tb_forward_history.
        if (oldVersion < 3) {
            createNoteTopicHistoryTable(db);

            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("insert into ");
            stringBuffer.append("tb_note_topic_history");
            stringBuffer.append("(");
            stringBuffer.append("");
            stringBuffer.append(",");
            stringBuffer.append("user_id");
            stringBuffer.append(",");
            stringBuffer.append("target_type");
            stringBuffer.append(",");
            stringBuffer.append("");
            stringBuffer.append(",");
            stringBuffer.append("json");
            stringBuffer.append(",");
            stringBuffer.append("update_time");
            stringBuffer.append(",");
            stringBuffer.append("top_sign");
            stringBuffer.append(",");
            stringBuffer.append("order_number");
            stringBuffer.append(")");
            stringBuffer.append(" select ");
            stringBuffer.append("");
            stringBuffer.append(",");
            stringBuffer.append("user_id");
            stringBuffer.append(",");
            stringBuffer.append("target_type");
            stringBuffer.append(",");
            stringBuffer.append("");
            stringBuffer.append(",");
            stringBuffer.append("json");
            stringBuffer.append(",");
            stringBuffer.append("update_time");
            stringBuffer.append(",");
            stringBuffer.append("top_sign");
            stringBuffer.append(",");
            stringBuffer.append("order_number");
            stringBuffer.append(" from ");
            stringBuffer.append("tb_forward_history");
            stringBuffer.append(" where ");
            stringBuffer.append("target_type");
            stringBuffer.append("");
            stringBuffer.append("target_type");
            stringBuffer.append("=?");
            stringBuffer.append(";");

            db.execSQL(stringBuffer.toString(), new String[]{
                    "1",
                    "2",
            });
        }
    }
}
