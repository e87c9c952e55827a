package com.elnoren.mobile.group.dao;

import com.elnoren.core.dao.TableDefinition;

/**
 * Schema for tb_group_message_tip: one row per user and group with the time the group's messages
 * were last seen and whether the message tip is suppressed.
 */
public class GroupMessageTipTable extends TableDefinition {

    public static final String TABLE_NAME = "tb_group_message_tip";

    public static final String[] columns = {"user_id", "group_id", "group_bbs_id", "last_update_time", "suppress_tip"};

    public static final String[] columnTypes = {" text", " text", " text", " integer", " integer"};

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
