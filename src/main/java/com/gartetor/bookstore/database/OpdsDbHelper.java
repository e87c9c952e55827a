package com.gartetor.bookstore.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class OpdsDbHelper {

	private OpenHelper openHelper = null;
	private Context context = null;

	public OpdsDbHelper(Context context) {
		this.context = context;
	}

	/**
	 * IF NOT EXISTS leaves an existing table as it is, so new columns reach older files only
	 * through addMissingColumns.
	 */
	public void createLibrariesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + DbContract.LibrariesTable.table + "\"("
	    		+ this.columnDefinitions(new DbContract.LibrariesTable()) + ")");
	}
	
	public void createLoginInfoTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + DbContract.LoginInfoTable.table + "\"("
	    		+ this.columnDefinitions(new DbContract.LoginInfoTable()) + ")");
	}

    /**
     * Joins the parallel arrays into name-type pairs separated by commas; LoginInfoTable gives
     * "uuid text,main text,username text,password text". A null or empty array yields an empty
     * string, and types must be at least as long as columns.
     */
    private String columnDefinitions(DbContract.TableSchema tableSchema) {
    	StringBuffer ddl = new StringBuffer();
        String[] columns = tableSchema.columnNames();
        String[] types = tableSchema.columnTypes();
        if(columns != null && types != null && columns.length > 0 && types.length > 0){
        	ddl.append(columns[0]).append(types[0]);
	        for (int i = 1 ; i < columns.length; i++) {
	        	ddl.append(",").append(columns[i]).append(types[i]);
	        }
        }
        return ddl.toString();
    }

    private void upgradeLoginInfoTable(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery(
				"select name from sqlite_master where type='table' and name like '" + DbContract.LoginInfoTable.table + "%';", null);
		if(null != cursor){
			while(cursor.moveToNext()){
				String tableName = cursor.getString(cursor.getColumnIndex("name"));
				addMissingColumns(db,new DbContract.LoginInfoTable(),String.format("\"%s\"", tableName));
			}
		}
    }

    private void upgradeLibrariesTable(SQLiteDatabase db) {
    	Cursor cursor = db.rawQuery(
				"select name from sqlite_master where type='table' and name like '" + DbContract.LibrariesTable.table + "%';", null);
		if(null != cursor){
			while(cursor.moveToNext()){
				String tableName = cursor.getString(cursor.getColumnIndex("name"));
				addMissingColumns(db,new DbContract.LibrariesTable(),String.format("\"%s\"", tableName));
			}
		}
    }

    // Adds every schema column that the existing table does not have yet
    private void addMissingColumns(SQLiteDatabase db, DbContract.TableSchema tableSchema, String tableName) {
    	// A null name means the schema's own table name, unquoted; onUpgrade passes null.
    	if(tableName == null){
    		tableName = tableSchema.tableName();
    	}
        Cursor cursor = null;
        try {
        	cursor = db.rawQuery("pragma table_info (" + tableName + ")", null);
        } catch (SQLiteException e) {
        	e.printStackTrace();
        }
        if(cursor != null){
        	StringBuffer alter = new StringBuffer(" ADD ");
        	String[] columns = new String[cursor.getCount()];
	        int i = 0;
	        while(cursor.moveToNext()) {
	            columns[i++] = cursor.getString(cursor.getColumnIndex("name"));
	        }
	        cursor.close();
	        cursor = null;
	
	        String[] newColumnNames = tableSchema.columnNames();
	        String[] newColumnTypes = tableSchema.columnTypes();
	        for(i = 0; i < newColumnNames.length; i++) {
	        	String column = newColumnNames[i];
	            // The buffer is reused for each column: setLength(5) cuts it back to the five
	            // characters " ADD " before the next append.
	            alter.setLength(5);
	            boolean columnPresent = false;
	            for(int j = 0; j < columns.length; j++) {
	                if(columns[j].equals(column)) {
	                    columnPresent = true;
	                    break;
	                }
	            }
	            // Each missing column gets its own statement; a libraries table without morder
	            // gets "ALTER TABLE libraries ADD morder text".
	            if(!columnPresent) {
	                alter.append(column).append(newColumnTypes[i]);
	                String sql = "ALTER TABLE " + tableName + alter.toString();
	                db.execSQL(sql);
	            }
	        }
        }
    }

	/**
	 * Each call creates a new OpenHelper and replaces the previous one; SQLite failures surface as
	 * the unchecked SQLiteException, not as the declared java.sql.SQLException.
	 */
	public SQLiteDatabase open() throws SQLException {
		openHelper = new OpenHelper(context, DbContract.databaseName);
		return openHelper.getWritableDatabase();
	}

	/**
	 * Requires an earlier open(), because openHelper is null until then.
	 */
	public void close() {
		openHelper.close();
	}
     
	private class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
     
		public OpenHelper(Context context, String name) {
			// Every helper opens with DbContract.databaseVersion and no cursor factory.
			this(context, name, DbContract.databaseVersion);
		}

		public OpenHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createLibrariesTable(db);
			createLoginInfoTable(db);
		}
     
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Tests bits of newVersion and ignores oldVersion: DbContract.databaseVersion has both
			// flags set, so every upgrade checks both tables, whatever the old version was.
			if( (DbContract.upgradeFlagLibraries&newVersion) > 0 ){
				addMissingColumns(db, new DbContract.LibrariesTable(),null);
			}

			if( (DbContract.upgradeFlagLogin&newVersion) > 0 ){
				addMissingColumns(db, new DbContract.LoginInfoTable(),null);
			}
		}
     
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Downgrades run the same column-adding pass; SQLiteOpenHelper's default onDowngrade
			// would throw instead.
			onUpgrade(db, oldVersion, newVersion);
		}
     
	}

}
