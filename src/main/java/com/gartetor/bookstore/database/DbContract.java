/*
 * Defines the schema of the opds.sqlite3 database: each table's column names and types, and the
 * version number given to SQLiteOpenHelper. Each table class exposes parallel name and type arrays
 * through TableSchema. OpdsDbHelper joins those arrays into CREATE TABLE and ALTER TABLE
 * statements, while the DAOs use the column constants in their queries.
 */
package com.gartetor.bookstore.database;

import android.provider.BaseColumns;

public class DbContract {
    public static final String databaseName = "opds.sqlite3";
	public static final int version1 = 1;
	public static final int version2 = 2;
	public static final int version3 = 3;

	/**
	 * 1 << 24 = 16777216 and 2 << 24 = 33554432. onUpgrade ANDs each flag with the new version and
	 * migrates the matching table when the bit is set; databaseVersion contains both bits, so both
	 * tables are checked.
	 */
	public static final int upgradeFlagLibraries = version1 << 24;
	public static final int upgradeFlagLogin = version2 << 24;

	// High bits carry the flags that tell onUpgrade which tables to migrate
	public static final int databaseVersion = 50331652;

    private DbContract() {
    }
    
    public static final class LibrariesTable extends TableSchema {
    	public static final String table = "libraries";
    	/**
    	 * Key that the DAOs use for lookups, updates and deletes; the table declares no constraint
    	 * on it, so uniqueness depends on the save methods calling exists() first.
    	 */
    	public static final String uuidColumn = "uuid";
    	public static final String titleColumn = "title";
    	public static final String summaryColumn = "summary";
    	public static final String mainColumn = "main";
    	public static final String searchColumn = "search";
    	public static final String searchUrlColumn = "searchUrl";
    	/**
    	 * Sort key: getAllLibraries orders by it descending, and only insertLibrary writes it.
    	 */
    	public static final String morderColumn = "morder";
    	/**
    	 * Index i pairs with index i of columnTypeArray, and OpdsDbHelper concatenates them, so
    	 * both arrays must keep the same order and length.
    	 */
    	public static final String[] columnNameArray = {uuidColumn,titleColumn,summaryColumn,
        										mainColumn,searchColumn,searchUrlColumn,morderColumn};
    	/**
    	 * Each type starts with a space because it is appended directly after the name, giving
    	 * "uuid text".
    	 */
    	public static final String[] columnTypeArray = {" text"," text"," text",
        										" text"," text"," text"," text"};
    	
        @Override
        public String tableName() {
            return table;
        }
        @Override
        public String[] columnNames() {
        	return columnNameArray;
        }
        @Override
        public String[] columnTypes() {
        	return columnTypeArray;
        }
    }
    
    public static final class LoginInfoTable extends TableSchema {
    	public static final String table = "login_info";
    	public static final String uuidColumn = "uuid";
    	public static final String mainColumn = "main";
    	public static final String usernameColumn = "username";
    	public static final String passwordColumn = "password";
    	public static String[] columnNameArray = {uuidColumn,mainColumn,usernameColumn,passwordColumn};
    	public static String[] columnTypeArray = {" text"," text"," text"," text"};
    	
        @Override
        public String tableName() {
            return table;
        }
        @Override
        public String[] columnNames() {
        	return columnNameArray;
        }
        @Override
        public String[] columnTypes() {
        	return columnTypeArray;
        }
    }
    

    /**
     * The private constructor lets only classes nested in DbContract extend it. BaseColumns only
     * brings in the _ID and _COUNT name constants; neither appears in columnNames(), so no _id
     * column is created.
     */
    public abstract static class TableSchema implements BaseColumns {
        private TableSchema() {}
        
        public abstract String tableName();
        public abstract String[] columnNames();
        public abstract String[] columnTypes();
    }
    
}
