/*
 * Declares the name, version and three table layouts of the cloud database for DbTableHelper to
 * create and upgrade. Each table gives its column names and SQL types as two parallel arrays,
 * where COLUMNS[i] takes COLUMN_TYPES[i], and none declares a primary key.
 */
package com.gartetor.cloud.database;

import com.elnoren.core.dao.TableDefinition;

public class CloudSchema {
	
	public static final String DATABASE_NAME = "cloud.db";
	public static final int DATABASE_VERSION = 2;

	private CloudSchema() {
		
	}
	
	public static final class UploadTable extends TableDefinition {
		
		public final static String TABLE_NAME = "upload";
		public final static String UID = "uid";
		public final static String TITLE = "title";
		public final static String AUTHOR = "autor";
		public final static String LOCAL_PATH = "localpath";
		public final static String TYPE = "type";
		public final static String COMPLETE = "complete";
		public final static String OWNER = "owner";
		public final static String UPLOAD_TIME = "uploadTime";

		/**
		 * The order here must match COLUMN_TYPES entry for entry; adding a column means adding its
		 * type at the same position.
		 */
		public final static String[] COLUMNS = new String[] { UID, TITLE,
				AUTHOR, LOCAL_PATH, TYPE, COMPLETE, OWNER, UPLOAD_TIME };

		/**
		 * TYPE defaults to 1 and COMPLETE to 0 when a row leaves them out.
		 */
		public final static String[] COLUMN_TYPES = new String[] {
				" text", " text", " text", " text", " integer default 1 ",
				" integer default 0 ", " text", " integer" };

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
		public String[] getPrimaryKeys() {
			return null;
		}
	}

	public static final class SettingsTable extends TableDefinition {

		public final static String TABLE_NAME = "settings";
		public final static String ID = "id";
		public final static String NAME = "name";
		public final static String OPEN = "open";
		public final static String OWNER = "owner";

		/**
		 * OWNER comes before OPEN here, unlike the field order, and the type array follows this
		 * order, so OPEN is the integer column that SettingsDao writes as 1 or 0.
		 */
		public final static String[] COLUMNS = new String[] { ID, NAME, OWNER, OPEN };

		public final static String[] COLUMN_TYPES = new String[] { " text", " text",
				" text", " integer" };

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
		public String[] getPrimaryKeys() {
			return null;
		}
	}

	public final static class SearchHistoryTable extends TableDefinition {

		public final static String TABLE_NAME = "search_history";
		public final static String KEYWORD = "keyword";
		public final static String CHANNEL = "channel";
		public final static String COUNT = "count";
		/**
		 * SearchHistoryDao sorts by the literal "searchTime desc", so renaming this column means
		 * changing those strings too.
		 */
		public final static String SEARCH_TIME = "searchTime";

		public final static String[] COLUMNS = new String[] { KEYWORD, CHANNEL,
				COUNT, SEARCH_TIME };

		public final static String[] COLUMN_TYPES = new String[] { " text", " integer",
				" integer", " integer" };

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
		public String[] getPrimaryKeys() {
			// Without a key, one row per channel and keyword is kept only by callers checking
			// exists before insert.
			return null;
		}
	}
}
