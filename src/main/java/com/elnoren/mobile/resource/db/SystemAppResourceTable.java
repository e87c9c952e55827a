package com.elnoren.mobile.resource.db;

import com.elnoren.core.dao.TableDefinition;

/**
 * Schema for tb_res_system_app: the system app resources of a user with their order and folder.
 */
public class SystemAppResourceTable extends TableDefinition {

    public static final String TABLE_NAME = "tb_res_system_app";

    public static final String[] columnNames = {"user_id", "cata_id", "key", "content", "res_order", "folder_id"};

    public static final String[] columnTypes = {" text", " text", " text", " text", " integer", " integer"};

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
