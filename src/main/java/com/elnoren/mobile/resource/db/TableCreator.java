package com.elnoren.mobile.resource.db;

import com.elnoren.core.dao.TableDefinition;

/**
 * Schema for tb_resource_log: the log of resources a user opened, one row per user, cataid and resource key, with the resource as JSON.
 */
public class TableCreator extends TableDefinition {

    public static final String TABLE_NAME = "tb_resource_log";

    public static final String[] columnNames = {"user_id", "cataid", "resource_key", "resource_json", "update_time", "top_sign", "order_number", "record_count"};

    public static final String[] columnTypes = {" text", " text", " text", " text", " integer", " integer", " integer", " integer"};

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return columnNames;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }
}
