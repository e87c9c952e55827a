/*
 * Describes the ConversationFolder table for TableDefinition: seven columns, their SQL types and
 * no constraints.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.dao.TableDefinition;

public class ConversationFolderTable extends TableDefinition {
	public static final String TABLE_NAME = "ConversationFolder";

	public static final String COL_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_CREATE_TIME = "create_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_PID = "pid";
	public static final String COL_LEVEL = "level";
	public static final String COL_IGNORED = "ignored";

	/**
	 * Each name's position here pairs it with the type at the same index in COLUMN_TYPES, so
	 * adding a column means adding to both arrays.
	 */
	public static final String[] COLUMNS = { COL_ID, COL_NAME, COL_CREATE_TIME, COL_UPDATE_TIME, COL_PID, COL_LEVEL, COL_IGNORED };

	/**
	 * The two times, level and ignored are stored as integers; id, name and pid are stored as
	 * text.
	 */
	public static final String[] COLUMN_TYPES = { " text", " text", " integer", " integer", " text", " integer", " integer" };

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
	public String[] getConstraints() {
		return null;
	}
}
