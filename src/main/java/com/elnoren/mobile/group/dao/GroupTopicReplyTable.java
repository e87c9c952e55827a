package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableDefinition;

/**
 * Schema of the per-topic draft reply tables (group_topic_reply + topic id): one row per group
 * with the draft text, the @-mentioned uids, the image paths and the time of the last edit.
 */
public class GroupTopicReplyTable extends TableDefinition {

    public static final String TABLE_NAME = "group_topic_reply";

    public static final String[] columns = {"groupId", "replyContent", "atTo", "images", "updateTime"};

    public static final String[] columnTypes = {" text", " text", " text", " text", " integer"};

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }
}
