/*
 * Defines the name of the upload cache database and the column layout of its single table, which
 * DatabaseHelper and UploadDao use. TableSchema describes a table as a name plus parallel arrays
 * of column names and types. Its private constructor means only classes nested here can extend it.
 */
package com.elnoren.upload.database;

import android.provider.BaseColumns;

public class UploadContract {
    public static final int DATABASE_VERSION = 1;
    // 表结构版本
    public static final int SCHEMA_VERSION = 1;
    public static final String DATABASE_NAME = "uploadCache.sqlite3";

    private UploadContract() {
    }

    public abstract static class TableSchema implements BaseColumns {
        private TableSchema() {
        }

        public abstract String getTableName();

        public abstract String[] getColumnNames();

        public abstract String[] getColumnTypes();
    }

    /*
    记录：
    字段类型     字段名     说明
    Text         uid
    Text         title
    Text         autor
    Text         localpath   本地路径
    integer      type
     */
    public static final class UploadTable extends TableSchema {
        public static final String TABLE_NAME = "upload";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_AUTOR = "autor";
        public static final String COLUMN_LOCALPATH = "localpath";
        public static final String COLUMN_TYPE = "type";

        /**
         * These names match COLUMN_TYPES index by index; DatabaseHelper builds CREATE TABLE and
         * ALTER TABLE from the two arrays.
         */
        public static final String[] COLUMN_NAMES = {
                COLUMN_UID, COLUMN_TITLE,COLUMN_AUTOR, COLUMN_LOCALPATH, COLUMN_TYPE};

        /**
         * Each entry starts with a space because DatabaseHelper appends it straight after the
         * column name. When an insert leaves type out, the column defaults to 1.
         */
        public static final String[] COLUMN_TYPES = {" text", " text", " text", " text", " integer default 1 "};

        public UploadTable() {
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumnNames() {
            return COLUMN_NAMES;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

    }
}
