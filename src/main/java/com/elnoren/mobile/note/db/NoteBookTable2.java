/*
 * Defines the note_book table and upgrades it across database versions. onUpgrade checks
 * oldVersion in three tiers. Below 25 it drops and recreates the table and stops. For 39 to 41 it
 * resets the open and friend-group fields. Below 65 it moves the rows into note_book2, which
 * NoteBookTable describes.
 */
package com.elnoren.mobile.note.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.core.dao.TableDefinition;

/**
 * 笔记本
 *
 */


public class NoteBookTable2 extends TableDefinition {

    public static final String TABLE_NAME = "note_book";
    // 服务端id
    public static final String ID = "id";
    // 本地id
    public static final String LOCAL_ID = "local_id";
    // 父id
    public static final String P_CID = "p_cid";
    // 用户ID
    public static final String USER_ID = "user_id";
    // 名称
    public static final String NAME = "name";
    // 简介
    public static final String INTRODUCE = "introduce";
    // 版本号
    public static final String VERSION_CODE = "version_code";
    // 编辑状态
    public static final String EDIT_STATUS = "edit_status";
    // 公开状态
    public static final String OPEN = "open";
    // 好友分组
    public static final String FRIENDS_GROUPID = "friends_groupid";
    // 置顶
    public static final String STICK = "stick";
    // 排序
    public static final String SORT = "sort";
    // 圈子ID集合
    public static final String CIRCLE_GROUPIDS = "circle_groupids";
    // 群列表
    public static final String GROUP_INFOS = "group_infos";
    // 级别
    public static final String LEVEL = "level";
    // 创建笔记本时间
    public static final String CREATE_TIME = "create_time";
    // 最近更新时间
    public static final String UPDATE_TIME = "update_time";

    /**
     * Holds seventeen names matched by position with the seventeen COLUMN_TYPES entries.
     * COLUMN_TYPES follows this order, not the order of the constants above; for example SORT, the
     * fourteenth, is text and LEVEL, the fifteenth, is integer.
     */
    public static final String[] COLUMNS = {ID, LOCAL_ID, P_CID, NAME, INTRODUCE,
            FRIENDS_GROUPID, CIRCLE_GROUPIDS, GROUP_INFOS, VERSION_CODE,
            EDIT_STATUS, OPEN, STICK, USER_ID, SORT, LEVEL, CREATE_TIME, UPDATE_TIME};

    public static final String[] COLUMN_TYPES = {" integer", " text", " text", " text", " text",
            " text", " text", " text", " integer",
            " integer", " integer", " integer", " text", " text", " integer", " integer", " integer"};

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
    public boolean onUpgrade(final SQLiteDatabase db, int oldVersion,
                             int newVersion) {
        // Returns straight after recreating the table, so a database older than 25 skips both
        // later branches. For example, oldVersion 20 ends here with true.
        if (oldVersion < 25) {
            DbTableHelper.dropTable(db, getTableName());

            DbTableHelper.createTable(db, this, getTableName());
            return true;
        }

        // Runs only for oldVersion 39, 40 or 41. Such a database also reaches the below-65
        // migration, which runs after this update.
        if (oldVersion > 38 && oldVersion < 42) {
            ContentValues cv = new ContentValues();
            cv.put(OPEN, 0);
            cv.put(FRIENDS_GROUPID, "");
            // SQLite matches column names without regard to case, so FRIENDS_GROUPID in the clause
            // names the friends_groupid column. Only rows where it is not null get open set to 0
            // and the group id set to an empty string.
            db.update(TABLE_NAME, cv, "FRIENDS_GROUPID is not null", null);
        }

        // The copy completes before onUpgrade returns. note_book2 is made first if missing, and
        // emptied so repeated runs do not duplicate rows.
        if (oldVersion < 65) {
            // 将旧表数据迁移到 note_book2 后清空旧表
            new Runnable() {
                @Override
                public void run() {
                    DbTableHelper.upgradeTable(db, new NoteBookTable(), null);
                    db.delete("note_book2", null, null);
                    // The source column list is read from the live note_book table rather than
                    // taken from COLUMNS, so the copy is given the columns the old table really
                    // has.
                    String[] oldColumns = DbTableHelper.getColumnNames(db, "note_book");
                    DbTableHelper.copyTable(db, "note_book2", getTableName(), oldColumns,
                            NoteBookTable.COLUMNS);
                    db.delete(getTableName(), null, null);
                }
            }.run();
        }

        return false;
    }

}
