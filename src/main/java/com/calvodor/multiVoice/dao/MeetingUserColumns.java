/*
 * Names the meeting-user table and its columns and builds the SQL that creates and drops it.
 * MeetingDBHelper runs the create statement, and MeetingDao uses the names.
 */
package com.calvodor.multiVoice.dao;

public interface MeetingUserColumns {

	public static final String TABLE_NAME = "mutlimeeting_users";

	/**
	 * Declared TEXT COLLATE NOCASE PRIMARY KEY, so two accounts that differ only in letter case
	 * map to one row.
	 */
	public static final String ACCOUNT = "account";
	public static final String IS_MUTE = "is_mute";
	public static final String ROLE = "role";
	/**
	 * The five excol columns are created as plain TEXT with no default.
	 */
	public static final String EXCOL_1 = "excol_1";
	public static final String EXCOL_2 = "excol_2";
	public static final String EXCOL_3 = "excol_3";
	public static final String EXCOL_4 = "excol_4";
	public static final String EXCOL_5 = "excol_5";

	public static final String SQL_TABLE_DROP = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

	// meeting users table
	public static final String SQL_TABLE_CREATE = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(").append(ACCOUNT).append(" TEXT COLLATE NOCASE PRIMARY KEY").append(",")
			.append(IS_MUTE).append(" INTEGER DEFAULT 0").append(",")
			.append(ROLE).append(" INTEGER DEFAULT 0").append(",")
			.append(EXCOL_1).append(" TEXT").append(",")
			.append(EXCOL_2).append(" TEXT").append(",")
			.append(EXCOL_3).append(" TEXT").append(",")
			.append(EXCOL_4).append(" TEXT").append(",")
			.append(EXCOL_5).append(" TEXT").append(");").toString();
}
