/*
 * Describes the contact_department table for the shared table helper: its name, eight column names
 * and their SQL types paired by position, and an upgrade rule that rebuilds the table when the
 * stored database is older than version 14.
 */
package com.elnoren.mobile.contacts.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.core.dao.TableDefinition;

/**
 * 联系人部门表.
 */
public class ContactDepartmentTable extends TableDefinition {

    /** 表名. */
    public static final String TABLE_NAME = "contact_department";

    /** id */
    public static final String COLUMN_ID = "id";

    /** 名称*/
    public static final String COLUMN_NAME = "name";

    /** level*/
    public static final String COLUMN_LEVEL = "level";

    /** pid */
    public static final String COLUMN_PID = "pid";

    /** type */
    public static final String COLUMN_TYPE = "type";

    /** custom */
    public static final String COLUMN_CUSTOM = "custom";

    /** creatorid */
    public static final String COLUMN_CREATOR_ID = "creatorid";

    /** usercount */
    public static final String COLUMN_USER_COUNT = "usercount";

    /** 列名 */
    public static final String[] COLUMNS = new String[]{COLUMN_ID,
                                                                     COLUMN_NAME, COLUMN_LEVEL,
                                                                     COLUMN_PID, COLUMN_TYPE, COLUMN_CUSTOM, COLUMN_CREATOR_ID, COLUMN_USER_COUNT};

    /**
     * SQL type for the COLUMNS entry at the same index; both arrays hold eight entries, and only
     * name is text.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " integer",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer",
            " integer"
    };

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int targetVersion) {
        // A database from before version 14 has the table dropped and created again from the
        // current columns, so existing department rows are discarded, and true reports the change;
        // from version 14 on nothing is done and false is returned.
        if (oldVersion < 14) {
            DbTableHelper.dropTable(db, getTableName());
            DbTableHelper.createTable(db, this, getTableName());
            return true;
        }
        return false;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns null rather than an empty array, so this table supplies no index statements.
     */
    @Override
    public String[] getIndexSql() {
        return null;
    }
}
