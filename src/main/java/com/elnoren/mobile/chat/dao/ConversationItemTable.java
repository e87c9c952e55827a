/*
 * Describes the ConversationItem table for TableDefinition: eight columns, their SQL types and no
 * constraints.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.dao.TableDefinition;

public class ConversationItemTable extends TableDefinition {
	public static final String TABLE_NAME = "ConversationItem";

	public static final String COL_ID = "id";
	public static final String COL_TYPE = "type";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_INSERT_TIME = "insert_time";
	/**
	 * folderId and isDelConversation use camelCase names, unlike the snake_case time columns, so
	 * SQL strings must spell them exactly as here.
	 */
	public static final String COL_FOLDER_ID = "folderId";
	public static final String COL_IS_DEL_CONVERSATION= "isDelConversation";
	public static final String COL_STATUS = "status";
	public static final String COL_UID = "uid";

	/**
	 * COLUMN_TYPES pairs with this array by index. uid is the last entry and is text; type, the
	 * two times, isDelConversation and status are integers.
	 */
	public static final String[] COLUMNS = { COL_ID, COL_TYPE, COL_UPDATE_TIME, COL_INSERT_TIME, COL_FOLDER_ID,COL_IS_DEL_CONVERSATION, COL_STATUS,COL_UID };

	public static final String[] COLUMN_TYPES = { " text", " integer", " integer", " integer", " text", " integer", " integer", " text" };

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
