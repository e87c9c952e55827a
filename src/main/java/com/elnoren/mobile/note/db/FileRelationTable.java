/*
 * Declares the file_relation table to the TableDefinition base: five text columns holding a url, a
 * local path, two object ids and a file type, with no indexes.
 */
package com.elnoren.mobile.note.db;

import com.elnoren.core.dao.TableDefinition;

public class FileRelationTable extends TableDefinition {
    public static final String TABLE_NAME = "file_relation";
    public static final String URL = "url";
    public static final String LOCAL_PATH = "local_path";
    public static final String OBJECT_ID = "object_id";
    public static final String OBJECT_ID2 = "object_id2";
    public static final String FILE_TYPE= "file_type";

    public static final String[] COLUMNS = new String[]{
            URL,
            LOCAL_PATH,
            OBJECT_ID,
            OBJECT_ID2,
            FILE_TYPE
    };

    /**
     * Every type is text, one per entry in COLUMNS in the same order, so both arrays keep five
     * entries.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " text"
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
        return FileRelationTable.TABLE_NAME;
    }

    /**
     * Returns null rather than an empty array to declare that the table has no indexes.
     */
    @Override
    public String[] getIndexes() {
        return null;
    }
}
