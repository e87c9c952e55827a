/*
 * Declares the dynamic_cache table to the TableDefinition base: five column names with their SQL
 * types, exposed through the getter overrides, and no indexes.
 */
package com.elnoren.mobile.note.db;

import com.elnoren.core.dao.TableDefinition;

/**
 * 动态缓存表定义.
 */
public class DynamicCacheTable extends TableDefinition {

    public static final String TABLE_NAME = "dynamic_cache";
    public static final String DYNAMIC_TYPE = "dynamic_type";
    public static final String GROUP_ID = "group_id";
    public static final String PAGE = "page";
    public static final String CACHE_CONTENT = "cache_content";
    public static final String PUIDS = "puids";


    public static final String[] COLUMNS = new String[]{
            DYNAMIC_TYPE,
            GROUP_ID,
            PAGE,
            CACHE_CONTENT,
            PUIDS,
    };
    /**
     * Each type pairs by position with COLUMNS: dynamic_type and page are integers, and the other
     * three are text. A column added to one array needs its type at the same index in the other.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " integer",
            " text",
            " integer",
            " text",
            " text",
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
        return DynamicCacheTable.TABLE_NAME;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }
}
