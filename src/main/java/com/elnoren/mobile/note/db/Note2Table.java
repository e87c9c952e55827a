/*
 * Defines the note2 table through its name, its column names, the SQL type of each column and its
 * upgrade hook. NoteTable has the same column names, and its upgrade copies old note rows into
 * this table using COLUMNS from here.
 */
package com.elnoren.mobile.note.db;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.TableDefinition;

public class Note2Table extends TableDefinition {
    public static final String TABLE_NAME = "note2";
    public static final String ID = "id";
    public static final String LOCAL_ID = "local_id";
    public static final String USER_ID = "user_id";
    public static final String NOTEBOOK_LOCAL_ID = "notebook_local_id";
    public static final String CONTENT = "content";
    public static final String CREATE_TIME = "create_time";
    public static final String TITLE = "title";
    public static final String VERSION_CODE = "version_code";
    public static final String STICK = "stick";
    public static final String TYPE = "type";
    public static final String EDIT_STATUS = "edit_status";
    public static final String UPDATE_TIME = "update_time";
    public static final String QUOTE_INFO = "quoteInfo";
    public static final String TRANS_INFO = "transInfo";
    public static final String ATTACHMENT = "attachment";
    public static final String SORT = "sort";

    /**
     * Holds sixteen names. COLUMN_TYPES follows this order, so ID is integer, TITLE is text,
     * LOCAL_ID is text, and so on.
     */
    public static final String[] COLUMNS = {ID, TITLE, LOCAL_ID, NOTEBOOK_LOCAL_ID, CONTENT, VERSION_CODE, EDIT_STATUS, STICK, TYPE, USER_ID, CREATE_TIME, UPDATE_TIME, QUOTE_INFO, TRANS_INFO, ATTACHMENT, SORT};

    /**
     * Holds sixteen entries, one per column in COLUMNS order, and each string begins with a space.
     * A new column needs an entry at the same index in both arrays.
     */
    public static final String[] COLUMN_TYPES = {" integer", " text", " text", " text", " text", " integer", " integer", " integer", " integer", " text", " integer", " integer", " text", " text", " text", " text"};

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

    /**
     * Makes no schema change and returns false whatever the versions are.
     */
    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }

}
