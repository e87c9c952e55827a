/*
 * Defines the threadlog table with four columns: a text id, a message, a puid and an integer
 * create_time. It declares no indexes, and its upgrade hook makes no change and returns false for
 * every version.
 */
package com.elnoren.mobile.note.db;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.TableDefinition;

public class ThreadLogTable extends TableDefinition {

    public static final String TABLE_NAME = "threadlog";
    public static final String ID = "id";
    // 消息内容
    public static final String MSG = "msg";
    // 用户puid
    public static final String PUID = "puid";
    public static final String CREATE_TIME = "create_time";

    public static final String[] COLUMNS = {ID, MSG, PUID, CREATE_TIME};

    /**
     * Lists four types in COLUMNS order; id is stored as text, not integer.
     */
    public static final String[] COLUMN_TYPES = {" text", " text", " text", " integer"};

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }
}
