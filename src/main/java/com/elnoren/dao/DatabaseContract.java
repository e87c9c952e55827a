/*
 * Holds the database file name, schema version numbers and one TableDefinition subclass per table.
 * Each subclass pairs a COLUMNS array with a COLUMN_TYPES array of the same length, where entry i
 * of one belongs to entry i of the other. The subclasses expose these arrays, the table name and a
 * null index list through the four TableDefinition overrides. Column constants let queries name
 * columns without repeating string literals.
 */
package com.elnoren.dao;

import com.elnoren.core.dao.TableDefinition;

public final class DatabaseContract {

	public static final String DB_FILE_NAME = "ssreader_db_sqlite.sqlite";
	
	/**
	 * The numbered constants jump from 6 to 10; there are no names for 7 to 9.
	 */
	public static final int VERSION_1 = 1;
	
	public static final int VERSION_2 = 2;
	
	public static final int VERSION_3 = 3;
	
	public static final int VERSION_4 = 4;
	
	public static final int VERSION_5 = 5;
	
	public static final int VERSION_6 = 6;
	
	/**
	 * Has the same value as VERSION_10, so no version comparison can tell the two apart.
	 */
	public static final int VERSION_10_COMPAT = 10;
	
	public static final int VERSION_10 = 10;
	
	public static final int VERSION_11 = 11;
	
	/**
	 * Private so the class is never instantiated; only its constants and nested types are used.
	 */
	private DatabaseContract(){
		
	}
	
	/**
	 * Describes t_shelf; _id is a TEXT primary key, so each id appears at most once, and completed
	 * and orderBy default to 0.
	 */
	public static final class ShelfTable extends TableDefinition{
		
		public static final String TABLE_NAME = "t_shelf";
		
		public static final String COLUMN_ID = "_id";
		
		public static final String COLUMN_COMPLETED = "completed";
		
		public static final String COLUMN_CLASSIFY = "classify";
		
		public static final String COLUMN_BOOK_PROTOCOL = "bookProtocol";
		
		public static final String COLUMN_ORDER_BY = "orderBy";
		
		public static final String COLUMN_INSERT_TIME = "insertTime";
		
		public static final String COLUMN_UPDATE_TIME = "updateTime";

		/**
		 * Ready-made orderBy strings: highest orderBy first, or most recently updated first.
		 */
		public static final String SORT_BY_ORDER_DESC = "orderBy desc";
		
		public static final String SORT_BY_UPDATE_TIME_DESC = "updateTime desc";

		/**
		 * bookProtocol comes before classify here, unlike the constant order above; since
		 * COLUMN_TYPES follows this array and both slots are TEXT, the order only matters if one
		 * of their types changes.
		 */
		public static final String[] COLUMNS = new String[]{
			
			COLUMN_ID,
		
			COLUMN_COMPLETED,
			
			COLUMN_BOOK_PROTOCOL,
			
			COLUMN_CLASSIFY,
			
			COLUMN_ORDER_BY,
			
			COLUMN_INSERT_TIME,
			
			COLUMN_UPDATE_TIME
		
		};
		
		/**
		 * Each entry begins with a space, so appending it to its column name gives a definition
		 * such as "_id TEXT PRIMARY KEY". The two time columns are required and have no default,
		 * so every insert must supply them.
		 */
		public static final String[] COLUMN_TYPES = new String[]{
			
			" TEXT PRIMARY KEY",
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" TEXT",
			
			" TEXT",
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" INTEGER NOT NULL",
			
			" INTEGER NOT NULL"
			
		};
		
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
		 * No indexes are declared, and null is returned rather than an empty array, so callers
		 * must handle null.
		 */
		@Override
		public String[] getIndexes() {
			return null;
		}
		
	}
	
	/**
	 * Describes t_books; _id is the TEXT primary key, while bookPath and md5 carry no UNIQUE
	 * constraint in this definition.
	 */
	public static final class BookTable extends TableDefinition{
		
		public static final String TABLE_NAME = "t_books";
		
		public static final String COLUMN_TITLE = "title";
		
		public static final String COLUMN_AUTHOR = "author";
		
		public static final String COLUMN_PUBLISHER = "publisher";
		
		public static final String COLUMN_PUBLISH_DATE = "publishdate";
		
		public static final String COLUMN_SUBJECT = "subject";
		
		public static final String COLUMN_ID = "_id";
		
		public static final String COLUMN_START_PAGE = "startPage";
		
		public static final String COLUMN_PAGE_NUM = "pageNum";
		
		public static final String COLUMN_BOOK_TYPE = "bookType";
		
		public static final String COLUMN_BOOK_PATH = "bookPath";
		
		public static final String COLUMN_COVER = "cover";
		
		public static final String COLUMN_BOOK_SOURCE = "bookSource";
		
		public static final String COLUMN_MD5 = "md5";

		public static final String[] COLUMNS = new String[]{
			
			COLUMN_ID,
		
			COLUMN_BOOK_TYPE,
			
			COLUMN_BOOK_PATH,
			
			COLUMN_TITLE,
			
			COLUMN_AUTHOR,
			
			COLUMN_SUBJECT,
			
			COLUMN_PUBLISHER,
			
			COLUMN_PUBLISH_DATE,
			
			COLUMN_PAGE_NUM,
			
			COLUMN_START_PAGE,
			
			COLUMN_BOOK_SOURCE,
			
			COLUMN_COVER,
			
			COLUMN_MD5
			
		};
		
		/**
		 * Aligned with COLUMNS: bookType, pageNum, startPage and bookSource are integers
		 * defaulting to 0, and every other non-key column is nullable TEXT.
		 */
		public static final String[] COLUMN_TYPES = new String[]{
			
			" TEXT PRIMARY KEY",
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" TEXT",
			
			" TEXT",
			
			" TEXT",
			
			" TEXT",
			
			" TEXT",
			
			" TEXT",
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" TEXT",
			
			" TEXT"
			
		};
		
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
		public String[] getIndexes() {
			return null;
		}
		
		
	}
	
	/**
	 * Describes tb_book_sync; unlike the text keys elsewhere, _id here is an INTEGER PRIMARY KEY,
	 * which SQLite treats as the rowid and fills on insert when omitted.
	 */
	public static final class BookSyncTable extends TableDefinition{
		
		public static final String TABLE_NAME = "tb_book_sync";
		
		public static final String COLUMN_UID = "uid";
		
		public static final String COLUMN_OPERATE = "operate";
		
		public static final String COLUMN_KEY = "key";
		
		public static final String COLUMN_SOURCE = "source";
		
		public static final String COLUMN_CONTENT = "content";
		
		/**
		 * The _id name is a literal here because this class defines no constant for it.
		 */
		public static final String[] COLUMNS = new String[]{
				"_id",
				
				COLUMN_UID,
				
				COLUMN_OPERATE,
				
				COLUMN_KEY,
				
				COLUMN_SOURCE,
				
				COLUMN_CONTENT
		};
		
/**
 * Aligned with COLUMNS: operate defaults to 0, source is a nullable integer, and uid, key and
 * content are nullable TEXT.
 */
public static final String[] COLUMN_TYPES = new String[]{
			
			" INTEGER PRIMARY KEY",
			
			" TEXT",
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" TEXT",
			
			" INTEGER",
			
			" TEXT"
			
		};

		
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
		public String[] getIndexes() {
			return null;
		}
		
	}
	
	/**
	 * Describes t_classifys; uuid is the TEXT primary key, name is required, and _id is a plain
	 * integer defaulting to 0 rather than a key.
	 */
	public static final class ClassifyTable extends TableDefinition{
		
		public static final String TABLE_NAME = "t_classifys";
		
		public static final String COLUMN_UUID = "uuid";
		
		public static final String COLUMN_NAME = "name";
		
		public static final String COLUMN_ORDER_BY = "orderBy";
		
		public static final String COLUMN_TYPE = "type";
		
		public static final String COLUMN_INSERT_TIME = "insertTime";
		
		public static final String COLUMN_UPDATE_TIME = "updateTime";
		
		/**
		 * Holds the same string as COLUMN_INSERT_TIME, so both constants name the insertTime
		 * column.
		 */
		public static final String COLUMN_INSERT_TIME_ALIAS = COLUMN_INSERT_TIME;
		
		public static final String[] COLUMNS = new String[]{
				
			"_id",
			
			COLUMN_UUID,
			
			COLUMN_NAME,
			
			COLUMN_ORDER_BY,
			
			COLUMN_INSERT_TIME,
			
			COLUMN_UPDATE_TIME,
			
			COLUMN_TYPE
			
		};
		
		/**
		 * Aligned with COLUMNS: insertTime and updateTime are required with no default, while
		 * orderBy and type default to 0.
		 */
		public static final String[] COLUMN_TYPES = new String[]{
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" TEXT PRIMARY KEY",
			
			" TEXT NOT NULL",
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" INTEGER NOT NULL",
			
			" INTEGER NOT NULL",
			
			" INTEGER NOT NULL DEFAULT 0"
			
		};

		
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
		public String[] getIndexes() {
			return null;
		}
		
	}
	
	/**
	 * Describes t_recent; ssid is the TEXT primary key, so the table keeps at most one row per
	 * non-null ssid.
	 */
	public static final class RecentTable extends TableDefinition{
		
		public static final String TABLE_NAME = "t_recent";
		
		public static final String COLUMN_SSID = "ssid";
		
		public static final String COLUMN_PAGE_TYPE = "pageType";
		
		public static final String COLUMN_PAGE_NO = "pageNo";
		
		public static final String COLUMN_FROM_TYPE = "fromType";
		
		public static final String COLUMN_EXT_INFO = "extInfo";
		
		public static final String COLUMN_INSERT_TIME = "insertTime";
		
		public static final String COLUMN_UPDATE_TIME = "updateTime";
		
		public static final String[] COLUMNS = new String[]{
				
			COLUMN_SSID,
			
			COLUMN_PAGE_TYPE,
			
			COLUMN_PAGE_NO,
			
			COLUMN_FROM_TYPE,
			
			COLUMN_EXT_INFO,
			
			COLUMN_INSERT_TIME,
			
			COLUMN_UPDATE_TIME
			
		};
		
		/**
		 * Aligned with COLUMNS: pageType, pageNo and fromType default to 0, extInfo is nullable
		 * TEXT and both times must be supplied.
		 */
		public static final String[] COLUMN_TYPES = new String[]{
			
			" TEXT PRIMARY KEY",
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" INTEGER NOT NULL DEFAULT 0",
			
			" TEXT",
			
			" INTEGER NOT NULL",
			
			" INTEGER NOT NULL"
			
		};

		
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
		public String[] getIndexes() {
			return null;
		}
		
	}
}
