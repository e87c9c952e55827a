package com.elnoren.core.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Describes one table for DbTableHelper: its name, its columns with their types (parallel arrays,
 * each type starting with a space so it follows the column name directly), and optionally its
 * primary key columns, table constraints and indexes. A subclass names its columns through
 * getColumns() or getColumnNames().
 */
public abstract class TableDefinition {

    public abstract String getTableName();

    public abstract String[] getColumnTypes();

    public String[] getColumns() {
        return null;
    }

    /**
     * The column names; by default those of getColumns().
     */
    public String[] getColumnNames() {
        return getColumns();
    }

    /**
     * Columns that together form the primary key, or null for none.
     */
    public String[] getPrimaryKeys() {
        return null;
    }

    /**
     * Table constraints written after the columns, such as "UNIQUE(id)", or null for none.
     */
    public String[] getConstraints() {
        return null;
    }

    /**
     * Columns that each get an index, or null for none.
     */
    public String[] getIndexes() {
        return null;
    }

    /**
     * Complete CREATE INDEX statements run after the table is created, or null for none.
     */
    public String[] getIndexSql() {
        return null;
    }

    /**
     * Brings the table from oldVersion to newVersion. Returns true when it changed the table.
     */
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return false;
    }
}
