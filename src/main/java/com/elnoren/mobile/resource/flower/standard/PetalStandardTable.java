/*
 * Defines the petal standard table and exposes its name, column names and column types through the
 * TableDefinition getters. COLUMNS and COLUMN_TYPES are parallel arrays: the entry at each index
 * names a column and gives that column's type.
 */
package com.elnoren.mobile.resource.flower.standard;

import com.elnoren.core.dao.TableDefinition;

public class PetalStandardTable extends TableDefinition {

    public final static String TABLE_NAME = "flowerstandanrdvalue";
    /**
     * COLUMN_ID is not listed in COLUMNS, so no type is declared for it here.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PETALS = "petals";
    public static final String COLUMN_STAGE = "stage";

    public static final String COLUMN_FTYPE = "ftype";
    public static final String COLUMN_SVALUE = "svalue";
    public static final String COLUMN_EVALUE = "evalue";
    public static final String COLUMN_PETALS_IMG = "petalsImg";
    public static final String COLUMN_PERCENTAGE = "PERCENTAGE";


    /**
     * Seven entries, matched by position with COLUMN_TYPES; a new column needs an entry at the
     * same index in both arrays.
     */
    public static String[] COLUMNS = {
            COLUMN_PETALS,
            COLUMN_STAGE,
            COLUMN_FTYPE,
            COLUMN_SVALUE,
            COLUMN_EVALUE,
            COLUMN_PERCENTAGE,
            COLUMN_PETALS_IMG,
    };

    /**
     * Each type string carries its own leading space; PETALS_IMG is the only text column.
     */
    public static final String[] COLUMN_TYPES = {
            " integer",// PETALS
            " integer",// STAGE
            " integer",// FTYPE
            " integer",// SVALUE
            " integer",// EVALUE
            " integer",// PERCENTAGE
            " text",// PETALS_IMG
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
    public String[] getIndexSql() {
        // Returning null means this table supplies no index statements.
        return null;
    }


}
