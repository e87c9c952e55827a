/*
 * Defines the PersonGroup table that PersonGroupDao reads and writes: six column names and their
 * SQL types, paired by index, with name as the only text column and no index SQL.
 */
package com.elnoren.mobile.contacts.dao;

import com.elnoren.core.dao.TableDefinition;

/**
 * 分组数据表.
 */
public class PersonGroupTable extends TableDefinition {

    /** 表名. */
    public static final String TABLE_NAME = "PersonGroup";

    /** 组id */
    public static final String COLUMN_ID = "id";

    /** 组对应名称 */
    public static final String COLUMN_NAME = "name";

    /** 组对应数量 */
    public static final String COLUMN_CNT = "cnt";

    /** 序列 */
    public static final String COLUMN_NORDER = "norder";

    /** 该分组获取时间 数据库关联字段 */
    public static final String COLUMN_INSERT_TIME =
            "insert_time";

    /** 该分组更新时间 数据库关联字段 */
    public static final String COLUMN_UPDATE_TIME = "update_time";

    /** 列名 */
    public static final String[] COLUMNS = new String[] {COLUMN_ID,
            COLUMN_NAME, COLUMN_CNT, COLUMN_NORDER, COLUMN_INSERT_TIME, COLUMN_UPDATE_TIME};
    
    /**
     * The type at each index belongs to the COLUMNS entry at the same index; insert and update
     * times are stored as integers, matching the long values PersonGroupDao reads and writes.
     */
    public static final String[] COLUMN_TYPES = new String[] {" integer", 
            " text", " integer", " integer", " integer", " integer"};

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
    public String[] getIndexSql() {
        return null;
    }

}
