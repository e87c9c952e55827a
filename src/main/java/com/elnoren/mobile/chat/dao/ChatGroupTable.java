/*
 * Describes the ChatGroupInfo table for TableDefinition: three columns with their SQL types and no
 * constraints.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.dao.TableDefinition;

public class ChatGroupTable extends TableDefinition{

	public static final String TABLE_NAME = "ChatGroupInfo";

	public static final String COL_ID = "id";
	public static final String COL_MEMBERS = "members";
	public static final String COL_MEMBERS_SIZE ="members_size";

	public static final String[] COLUMNS = { COL_ID, COL_MEMBERS, COL_MEMBERS_SIZE};

	/**
	 * Indexes line up with COLUMNS, giving id text, members text and members_size integer; each
	 * type string carries its own leading space.
	 */
	public static final String[] COLUMN_TYPES = {  " text", " text", " integer"};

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

	/**
	 * Returns null rather than an array when there are no constraints.
	 */
	@Override
	public String[] getConstraints() {
		return null;
	}
}
