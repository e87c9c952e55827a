/*
 * Describes the note_book2 table to the TableDefinition base: seventeen columns with their SQL
 * types, no indexes, and an onUpgrade override that returns false. Each column name is a single
 * constant, and the COLUMNS array fixes the order in which the schema lists them.
 */
package com.elnoren.mobile.note.db;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.TableDefinition;

/**
 * Description: 定义笔记本表结构
 */
public class NoteBookTable extends TableDefinition {

    public static final String TABLE_NAME = "note_book2";
    public static final String ID = "id";
    public static final String LOCAL_ID = "local_id";
    public static final String PARENT_CID = "p_cid";
    public static final String USER_ID = "user_id";
    public static final String NAME = "name";
    public static final String INTRODUCE = "introduce";
    public static final String VERSION_CODE = "version_code";
    public static final String EDIT_STATUS = "edit_status";
    public static final String OPEN = "open";
    public static final String FRIENDS_GROUP_ID = "friends_groupid";
    public static final String STICK = "stick";
    public static final String SORT = "sort";
    public static final String CIRCLE_GROUP_IDS = "circle_groupids";
    public static final String GROUP_INFOS = "group_infos";
    public static final String LEVEL = "level";
    public static final String CREATE_TIME = "create_time";
    public static final String UPDATE_TIME = "update_time";

    /**
     * The order here, not the order of the constants above, is what COLUMN_TYPES pairs with: ID is
     * first, USER_ID is thirteenth and UPDATE_TIME is seventeenth.
     */
    public static final String[] COLUMNS = new String[]{
            ID,
            LOCAL_ID,
            PARENT_CID,
            NAME,
            INTRODUCE,
            FRIENDS_GROUP_ID,
            CIRCLE_GROUP_IDS,
            GROUP_INFOS,
            VERSION_CODE,
            EDIT_STATUS,
            OPEN,
            STICK,
            USER_ID,
            SORT,
            LEVEL,
            CREATE_TIME,
            UPDATE_TIME,
    };
    /**
     * Seventeen types matching COLUMNS by index. For example, the thirteenth entry (text) belongs
     * to USER_ID and the fourteenth (text) to SORT. ID, version, status, open, stick, level and
     * both times are integers.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " integer",
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " text",
            " text",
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
    public String getTableName() {
        return NoteBookTable.TABLE_NAME;
    }

    /**
     * Returns false for every oldVersion and newVersion pair without running anything on db.
     */
    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }
}
