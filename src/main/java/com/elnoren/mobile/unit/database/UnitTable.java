/*
 * Describes the local unit table to TableDefinition: its name, column names, column types and
 * indexes. UnitDao uses the same column constants for both reading and writing.
 */
package com.elnoren.mobile.unit.database;

import com.elnoren.core.dao.TableDefinition;

public final class UnitTable extends TableDefinition {

    public static final String TABLE_NAME           = "unit";

    public static final String COLUMN_ID            = "id";
    public static final String COLUMN_NAME          = "name";
    public static final String COLUMN_DOMAIN        = "domain";
    public static final String COLUMN_DXFID         = "dxfid";
    public static final String COLUMN_PID           = "pid";
    public static final String COLUMN_ALLIANCE_NAME = "allianceName";
    public static final String COLUMN_ALLOW_JOIN    = "allowJoin";
    public static final String COLUMN_LOGIN_TYPE    = "loginType";

    public static final String[] COLUMNS = new String[] {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_DOMAIN,
            COLUMN_DXFID,
            COLUMN_PID,
            COLUMN_ALLIANCE_NAME,
            COLUMN_ALLOW_JOIN,
            COLUMN_LOGIN_TYPE
    };

    /**
     * Matched to COLUMNS by position, so allowJoin and loginType are integers and the other six
     * columns are text. Adding a column means adding an entry at the same index in both arrays.
     */
    public static final String[] COLUMN_TYPES = new String[] {
            " text", " text", " text", " text", " text", " text", " integer", " integer"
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
        return TABLE_NAME;
    }

    @Override
    public String[] getIndexes() {
        // No indexes are declared for this table.
        return null;
    }

}
