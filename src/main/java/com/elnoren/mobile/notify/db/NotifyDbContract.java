/*
 * Gathers the names used to build and read the notification-history SQLite store: the file name,
 * version and table name, plus HistoryColumns with the column names and the projection the DAO
 * reads. Private constructors keep both classes as constant holders only.
 */
package com.elnoren.mobile.notify.db;

import android.provider.BaseColumns;

public class NotifyDbContract {

    public static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "db_notify_history";

    public static final String TABLE_NAME = "tb_notify_history";

    private NotifyDbContract() {
    }

    public static final class HistoryColumns implements BaseColumns {
        public static final String TABLE_NAME = "tb_notify_history";

        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_TARGET_TYPE = "target_type";
        /**
         * This is not the row key, which is BaseColumns' _ID; it holds the target's own id as
         * text.
         */
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_JSON = "json";
        public static final String COLUMN_UPDATE_TIME = "update_time";

        public static final String[] PROJECTION = {
                _ID,
                COLUMN_USER_ID,
                COLUMN_TARGET_TYPE,
                COLUMN_ID,
                COLUMN_JSON,
                COLUMN_UPDATE_TIME
        };

        private HistoryColumns() {
        }
    }

}
