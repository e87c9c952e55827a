/*
 * Defines the note table and upgrades it. onUpgrade has two tiers. Below version 25 the table is
 * dropped and recreated. Below 65 all of its rows are copied into note2 and it is then emptied,
 * which leaves note2 as the holder of note rows.
 */
package com.elnoren.mobile.note.db;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.core.dao.TableDefinition;

public class NoteTable extends TableDefinition {
    public static final String TABLE_NAME = "note";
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
     * Uses the same sixteen names in the same order as Note2Table.COLUMNS, which the migration
     * passes as the destination columns.
     */
    public static final String[] COLUMNS = {ID, TITLE, LOCAL_ID, NOTEBOOK_LOCAL_ID, CONTENT, VERSION_CODE, EDIT_STATUS, STICK, TYPE, USER_ID,
            CREATE_TIME, UPDATE_TIME, QUOTE_INFO, TRANS_INFO, ATTACHMENT, SORT};

    public static final String[] COLUMN_TYPES = {" integer", " text", " text", " text", " text", " integer", " integer",
            " integer", " integer", " text", " integer", " integer", " text", " text", " text", " text"};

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
    public boolean onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // Returns at once, so a database older than 25 gets an empty, recreated table and never
        // runs the migration below. With oldVersion 30 this branch is skipped and the copy runs.
        if (oldVersion < 25) {
            DbTableHelper.dropTable(db, getTableName());
            DbTableHelper.createTable(db, this, getTableName());
            return true;
        }

        // The copy completes before onUpgrade returns. note2, whose table comes later in the
        // upgrade, is made first if missing; it is cleared so a rerun does not duplicate rows, and
        // note is emptied only after the copy.
        if (oldVersion < 65) {
            // 将旧表数据迁移到 note2 后清空旧表
            new Runnable() {
                @Override
                public void run() {
                    DbTableHelper.upgradeTable(db, new Note2Table(), null);
                    db.delete("note2", null, null);
                    // The old column names come from the live note table at run time, so the copy
                    // is given what that table really holds rather than COLUMNS.
                    String[] oldColumns = DbTableHelper.getColumnNames(db, "note");
                    DbTableHelper.copyTable(db, "note2", getTableName(), oldColumns,
                            Note2Table.COLUMNS);
                    // Deleting the rows, rather than dropping the table, keeps note in place with
                    // its schema but leaves it empty.
                    db.delete(getTableName(), null, null);
                }
            }.run();
        }
        return false;
    }
}
