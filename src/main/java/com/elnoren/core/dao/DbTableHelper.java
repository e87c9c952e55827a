package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Creates, upgrades, copies and drops tables from their TableDefinition. Where a method takes a
 * table name, null stands for the definition's own name; a definition can so describe several
 * tables of the same layout (one per user, site, ...).
 */
public class DbTableHelper {

    private DbTableHelper() {
    }

    /**
     * CREATE TABLE IF NOT EXISTS from the definition's columns, types, primary keys and
     * constraints, then its indexes.
     */
    public static void createTable(SQLiteDatabase db, TableDefinition table, String tableName) {
        String name = nameOf(table, tableName);
        createTableOnly(db, table, name);
        createIndexes(db, table, name);
    }

    /**
     * Creates the table under the definition's own name.
     */
    public static void createDefaultTable(SQLiteDatabase db, TableDefinition table) {
        createTable(db, table, null);
    }

    /**
     * Makes sure the table exists with every column of the definition; see upgradeTable.
     */
    public static void ensureTable(SQLiteDatabase db, TableDefinition table, String tableName) {
        upgradeTable(db, table, tableName);
    }

    /**
     * Same as upgradeTable.
     */
    public static void updateTable(SQLiteDatabase db, TableDefinition table, String tableName) {
        upgradeTable(db, table, tableName);
    }

    /**
     * Brings an existing table up to the definition, keeping its rows: a missing table is created,
     * missing columns are added. A column that ALTER TABLE cannot add (primary key, unique, not
     * null without default) makes the table be built anew and the old rows copied over; rows that
     * break the new table's constraints are left behind. Columns that the definition no longer
     * names are left as they are.
     */
    public static void upgradeTable(SQLiteDatabase db, TableDefinition table, String tableName) {
        String name = nameOf(table, tableName);
        if (!tableExists(db, name)) {
            createTable(db, table, name);
            return;
        }

        String[] existing = getColumnNames(db, name);
        String[] columns = table.getColumnNames();
        String[] types = table.getColumnTypes();
        List<Integer> missing = new ArrayList<Integer>();
        boolean addable = true;
        for (int i = 0; i < columns.length; i++) {
            if (indexOf(existing, columns[i]) < 0) {
                missing.add(i);
                addable &= canAddColumn(types[i]);
            }
        }

        if (missing.isEmpty()) {
            createIndexes(db, table, name);
        } else if (addable) {
            for (int i : missing) {
                db.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + quote(columns[i]) + types[i]);
            }
            createIndexes(db, table, name);
        } else {
            String oldName = name + "_old";
            db.beginTransaction();
            try {
                dropTable(db, quote(oldName));
                db.execSQL("ALTER TABLE " + quote(name) + " RENAME TO " + quote(oldName));
                createTableOnly(db, table, name);
                copyRows(db, "INSERT OR IGNORE INTO ", name, oldName, existing, columns);
                dropTable(db, quote(oldName));
                createIndexes(db, table, name);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * DROP TABLE IF EXISTS; the name is used as given.
     */
    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    public static void dropTable(SQLiteDatabase db, TableDefinition table, String tableName) {
        dropTable(db, nameOf(table, tableName));
    }

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The names of the columns the table has in the database (PRAGMA table_info); empty if the
     * table does not exist.
     */
    public static String[] getColumnNames(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
        try {
            List<String> names = new ArrayList<String>();
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex));
            }
            return names.toArray(new String[names.size()]);
        } finally {
            cursor.close();
        }
    }

    /**
     * Copies every row of fromTable into toTable, for the columns that are both among fromColumns
     * and toColumns.
     */
    public static void copyTable(SQLiteDatabase db, String toTable, String fromTable, String[] fromColumns,
            String[] toColumns) {
        copyRows(db, "INSERT INTO ", toTable, fromTable, fromColumns, toColumns);
    }

    private static void copyRows(SQLiteDatabase db, String insert, String toTable, String fromTable,
            String[] fromColumns, String[] toColumns) {
        StringBuilder columns = new StringBuilder();
        for (String column : fromColumns) {
            if (indexOf(toColumns, column) >= 0) {
                if (columns.length() > 0) {
                    columns.append(',');
                }
                columns.append(quote(column));
            }
        }
        if (columns.length() == 0) {
            return;
        }
        db.execSQL(insert + quote(toTable) + " (" + columns + ") SELECT " + columns + " FROM "
                + quote(fromTable));
    }

    private static void createTableOnly(SQLiteDatabase db, TableDefinition table, String name) {
        String[] columns = table.getColumnNames();
        String[] types = table.getColumnTypes();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(columns[i])).append(types[i]);
        }
        String[] primaryKeys = table.getPrimaryKeys();
        if (primaryKeys != null && primaryKeys.length > 0) {
            sql.append(", PRIMARY KEY (");
            for (int i = 0; i < primaryKeys.length; i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(primaryKeys[i]));
            }
            sql.append(')');
        }
        String[] constraints = table.getConstraints();
        if (constraints != null) {
            for (String constraint : constraints) {
                sql.append(", ").append(constraint);
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    private static void createIndexes(SQLiteDatabase db, TableDefinition table, String name) {
        String[] indexes = table.getIndexes();
        if (indexes != null) {
            for (String column : indexes) {
                db.execSQL("CREATE INDEX IF NOT EXISTS " + quote(name + "_" + column + "_index") + " ON "
                        + quote(name) + " (" + quote(column) + ")");
            }
        }
        String[] indexSql = table.getIndexSql();
        if (indexSql != null) {
            for (String sql : indexSql) {
                db.execSQL(sql);
            }
        }
    }

    private static boolean canAddColumn(String type) {
        String t = type.toUpperCase(Locale.US);
        if (t.contains("PRIMARY KEY") || t.contains("UNIQUE")) {
            return false;
        }
        return !t.contains("NOT NULL") || t.contains("DEFAULT");
    }

    private static int indexOf(String[] columns, String column) {
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                // SQLite column names are case-insensitive.
                if (columns[i].equalsIgnoreCase(column)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static String nameOf(TableDefinition table, String tableName) {
        return tableName == null ? table.getTableName() : tableName;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
