/*
 * Names the forward-history database, its version, its two tables and the columns that the DAO's
 * queries and writes use. ALL_COLUMNS is the projection passed to query(). It lists
 * BaseColumns._ID ("_id") apart from COLUMN_ID ("id"), so the row key and the record's own id are
 * two separate columns.
 */
package com.elnoren.mobile.group.dao;

import android.provider.BaseColumns;

public class ForwardHistoryContract {
    private ForwardHistoryContract() {
    }

    public static final String DATABASE_NAME = "db_forward_history";
    public static final int DATABASE_VERSION = 3;

    public static final String TABLE_FORWARD_HISTORY = "tb_forward_history";

    public static final String TABLE_NOTE_TOPIC_HISTORY = "tb_note_topic_history";

    /**
     * Columns repeats both table names, so code that imports only Columns can still reach them.
     */
    public final static class Columns implements BaseColumns {
        public static final String TABLE_FORWARD_HISTORY = "tb_forward_history";
        public static final String TABLE_NOTE_TOPIC_HISTORY = "tb_note_topic_history";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_TARGET_TYPE = "target_type";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_JSON = "json";
        public static final String COLUMN_UPDATE_TIME = "update_time";
        public static final String COLUMN_TOP_SIGN = "top_sign";
        public static final String COLUMN_ORDER_NUMBER = "order_number";

        private Columns() {
        }

        public static final String[] ALL_COLUMNS = {
                Columns._ID,
                Columns.COLUMN_USER_ID,
                Columns.COLUMN_TARGET_TYPE,
                Columns.COLUMN_ID,
                Columns.COLUMN_JSON,
                Columns.COLUMN_UPDATE_TIME,
                Columns.COLUMN_TOP_SIGN,
                Columns.COLUMN_ORDER_NUMBER};
    }
}
