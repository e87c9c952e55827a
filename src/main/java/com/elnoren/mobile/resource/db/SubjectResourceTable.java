package com.elnoren.mobile.resource.db;

import com.elnoren.core.dao.TableDefinition;

/**
 * Schema for tb_res_subject: the subject resources of a user with their order, folder and top sign.
 */
public class SubjectResourceTable extends TableDefinition {

    public static final String TABLE_NAME = "tb_res_subject";

    public static final String[] columnNames = {"user_id", "cata_id", "key", "content", "sn", "cfid", "topsign"};

    public static final String[] columnTypes = {" text", " text", " text", " text", " integer", " integer", " integer"};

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
