package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableDefinition;

/**
 * Schema for group_search_history (GroupSearchHistoryDao): the group search keywords, how often
 * each was searched and when last.
 */
public class GroupSearchHistoryTable extends TableDefinition {

    public static final String TABLE_NAME = "group_search_history";

    public static final String[] columns = {"keyword", "count", "searchTime"};

    public static final String[] columnTypes = {" text", " integer", " integer"};

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }
}
