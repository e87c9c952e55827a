package com.elnoren.mobile.group.dao;

/**
 * Schema of tb_topic_reply_order in db_group: the reply order chosen for each topic.
 */
public class TopicReplyOrderTable {

    public static final String TABLE_NAME = "tb_topic_reply_order";
    public static final String COLUMN_TOPIC_ID = "topic_id";
    public static final String COLUMN_REPLY_ORDER = "reply_order";

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_TOPIC_ID + " text primary key, "
                + COLUMN_REPLY_ORDER + " integer)";
    }
}
