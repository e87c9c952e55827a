/*
 * Declares the schema of the table DownloadAssistDao uses: a table name, four column names and a
 * type for each, all text, with no indexes. It supplies these values through the TableDefinition
 * getters.
 */
package com.elnoren.mobile.download.db;

import com.elnoren.core.dao.TableDefinition;

public class DownloadAssistTable extends TableDefinition {
    public static String TABLE_NAME = "bookDownloadAssist";
    public static String COLUMN_DX_NUMBER = "dxNumber";
    public static String COLUMN_UNIT_ID = "unitId";
    public static String COLUMN_SSID = "ssid";
    public static String COLUMN_EXTRA = "d";

    /**
     * Paired with COLUMN_TYPES by position, so reordering or adding a column here needs the same
     * change there.
     */
    public static final String[] COLUMNS = new String[]{
            COLUMN_DX_NUMBER,
            COLUMN_UNIT_ID,
            COLUMN_SSID,
            COLUMN_EXTRA
    };

    public final static String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text"
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String[] getIndexes() {
        // Null here means the table declares no indexes.
        return null;
    }
}
