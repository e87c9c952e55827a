/*
 * Describes the resControl table to the TableDefinition base through its name and nine columns.
 * The type at each index of columnTypes belongs to the column at the same index of columnNames.
 */
package com.elnoren.mobile.resource.db;

import com.elnoren.core.dao.TableDefinition;

/**
 * Schema for resControl: the control settings of each resource category (availability, login).
 */
public class ResControlTable extends TableDefinition {

    public static final String TABLE_NAME = "resControl";

    public static final String[] columnNames = {"accountKey", "available", "cataId", "cataName", "loginId", "loginUrl", "needLogin", "otherConfig", "usableUrl"};

    /**
     * This array must keep the length and order of columnNames. The available, loginId and
     * needLogin columns are integers.
     */
    public static final String[] columnTypes = {" text", " integer", " text", " text", " integer", " text", " integer", " text", " text"};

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
