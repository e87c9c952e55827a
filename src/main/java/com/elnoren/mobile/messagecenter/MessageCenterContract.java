/*
 * Holds the database name, schema version, table names and column names that the helper uses to
 * build the tables and the DAO uses to read and write them. Each nested column class implements
 * BaseColumns, so every table gets an auto-increment _id key beside its own id-style columns. Each
 * PROJECTION lists the columns the DAO's queries select.
 */
package com.elnoren.mobile.messagecenter;

import android.provider.BaseColumns;

public class MessageCenterContract {

    public static final String DB_NAME = "db_message_center";
    /**
     * The context-only constructor of MessageCenterDbHelper passes this value. A device whose
     * stored version is lower gets onUpgrade, so raising this number needs a matching case in the
     * helper's upgrade switches.
     */
    public static final int DB_VERSION = 2;
    public static final String TABLE_CATEGORY = "tb_message_category";
    public static final String TABLE_PROFILE = "tb_message_profile";
    public static final String TABLE_BODY = "tb_message_body";

    /**
     * Only constants live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private MessageCenterContract() {}

    public static final class MessageCategoryColumns implements BaseColumns {
        private MessageCategoryColumns() {}

        public static final String TABLE_NAME = TABLE_CATEGORY;

        /**
         * The category id supplied with the data, stored apart from the _id that BaseColumns adds
         * and SQLite assigns.
         */
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_NEED_LOGIN = "need_login";
        public static final String COLUMN_UNIT_ID = "unit_id";

        /**
         * The DAO looks columns up by name, so the order here doesn't matter. A column the DAO
         * reads but that is left out of this array gives getColumnIndex -1 when the DAO reads it.
         */
        public static final String[] PROJECTION = new String[] {  _ID, COLUMN_ID, COLUMN_NAME, COLUMN_NEED_LOGIN, COLUMN_UNIT_ID };
    }

    public static final class MessageProfileColumns implements BaseColumns {
        private MessageProfileColumns() {}

        public static final String TABLE_NAME = TABLE_PROFILE;

        /**
         * The profile's own id, held as text in the table, separate from the _id row key.
         */
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_CATA_ID = "cata_id";
        public static final String COLUMN_TYPE_ID = "type_id";
        public static final String COLUMN_TYPE_NAME = "type_name";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SENDER = "sender";
        public static final String COLUMN_SENDER_NAME = "sender_name";
        public static final String COLUMN_SEND_TIME = "send_time";
        public static final String COLUMN_END_TIME = "end_time";
        public static final String COLUMN_UPDATE_TIME = "update_time";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_BODY = "body";
        public static final String COLUMN_LOGO_IMG = "logo_img";
        public static final String COLUMN_INVALID = "invalid";
        public static final String COLUMN_UNREAD = "unread";

        /**
         * Holds all sixteen named columns plus _id, matching both the CREATE statement and the
         * column list copied during the version-1 upgrade.
         */
        public static final String[] PROJECTION = new String[]{
                _ID, COLUMN_ID, COLUMN_UID, COLUMN_CATA_ID, COLUMN_TYPE_ID,
                COLUMN_TYPE_NAME, COLUMN_TITLE, COLUMN_SENDER, COLUMN_SENDER_NAME,
                COLUMN_SEND_TIME, COLUMN_END_TIME, COLUMN_UPDATE_TIME, COLUMN_DESCRIPTION,
                COLUMN_BODY, COLUMN_LOGO_IMG, COLUMN_INVALID, COLUMN_UNREAD};
    }

    public static final class MessageBodyColumns implements BaseColumns {
        private MessageBodyColumns() {}

        public static final String TABLE_NAME = TABLE_BODY;
    
        /**
         * cate_id and msg_id tie a body row to a category and a message. Nothing in the schema
         * enforces either link.
         */
        public static final String COLUMN_CATE_ID = "cate_id";
        public static final String COLUMN_MSG_ID = "msg_id";
        public static final String COLUMN_TYPE_ID = "type_id";
        public static final String COLUMN_BODY = "body";

        public static final String[] PROJECTION = new String[]{ _ID, COLUMN_CATE_ID, COLUMN_MSG_ID, COLUMN_TYPE_ID, COLUMN_BODY};
    }
}
