package com.gartetor.scholarship.database;

import android.provider.BaseColumns;

/**
 * Contract used for interacting with the database
 */
public class SearchHistoryContract {
	/**
	 * Version of the database schema.
	 */
	public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "scholarship.sqlite3";

	// Empty constructor to prevent someone from accidentally instantiating the
	// contract class
	private SearchHistoryContract() {
	}

	/**
	 * Base class for the descriptions of our database tables.
	 */
	public static abstract class TableBase implements BaseColumns {
		/**
		 * Private, so only the nested classes here can extend it.
		 */
		private TableBase() {
		}

		public abstract String getTableName();

		public abstract String[] getColumns();

		public abstract String[] getColumnTypes();
	}

	/**
	 * Describes the search history table.
	 */
	public static final class SearchHistoryTable extends TableBase {
		public static final String TABLE_NAME = "search_history";
		/* Column definitions */
		public static final String  COLUMN_KEYWORD = "keyword";
		public static final String  COLUMN_CHANNEL = "channel";
		public static final String  COLUMN_COUNT = "count";
		public static final String  COLUMN_SEARCH_TIME = "searchTime";

        /**
         * Names and types are matched by index; keep both arrays the same length and in the same
         * order.
         */
        public static final String[] COLUMN_NAMES = new String[] {
        		COLUMN_KEYWORD, COLUMN_CHANNEL, COLUMN_COUNT, COLUMN_SEARCH_TIME
		   };
		/**
		 * Each type starts with a space because it is appended straight after the column name.
		 */
		public static final String[] COLUMN_TYPES = new String[] { 
				   " text", " integer", " integer", " integer"
		   };

        @Override
		public  String[] getColumns(){
            return COLUMN_NAMES;
        }
        @Override
        public  String[] getColumnTypes(){
            return COLUMN_TYPES;
        }
        @Override
		public String getTableName() {
			return TABLE_NAME;
		}

	}
}
