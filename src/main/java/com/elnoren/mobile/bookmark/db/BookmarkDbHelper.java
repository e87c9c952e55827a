/*
 * Keeps bookmarks in one SQLite table in resbookmark.db at schema version 4. onCreate builds the
 * table from createTableSql; an upgrade from any lower version rebuilds it with the same SQL and
 * copies the rows across. The typed methods map Bookmark objects through toContentValues and
 * fillBookmark and match rows on the text id column. The raw methods pass a caller's selection,
 * values and sort order straight to SQLite.
 */
package com.elnoren.mobile.bookmark.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.bookmark.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 *  数据库辅助类
 */
public class BookmarkDbHelper extends SQLiteOpenHelper {

    private final static String DB_NAME = "resbookmark.db";
    public final static String TABLE_NAME = "bookmark";
    /**
     * The autoincrement key is separate from the text id column; every typed lookup, update and
     * delete matches on id, not on _id.
     */
    private final static String PRIMARY_KEY_COLUMN = "_id";
    public final static String COLUMN_ID = "id";
    public final static String COLUMN_CHAPTER_ID = "chapterId";
    public final static String COLUMN_CHAPTER_NAME="chapterName";
    public final static String COLUMN_CONTENT="content";
    public final static String COLUMN_COURSE_ID="courseId";
    public final static String COLUMN_COURSE_NAME="courseName";
    public final static String COLUMN_CREATE_TIME="createTime";
    public static final String COLUMN_USER_PID = "userPid";
    public final static String COLUMN_PATH="path";
    public final static String COLUMN_TYPE = "type";
    public static final String COLUMN_COURSE_URL = "courseUrl";
    public static final String COLUMN_JSON_INFO = "jsoninfo";



    /**
     * Raising this runs onUpgrade on installs that have a lower version.
     */
    public final static int DB_VERSION = 4;

    public BookmarkDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql().toString());
	}
	
    /**
     * Columns are added in this order; createTime's "Long" type gets NUMERIC affinity under
     * SQLite's rules, which still stores whole numbers as integers.
     */
    private String createTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("create table ").append(TABLE_NAME).append("(");
		sb.append(PRIMARY_KEY_COLUMN).append(" integer primary key autoincrement, ");
		sb.append(COLUMN_ID).append(" text,");
		sb.append(COLUMN_COURSE_ID).append(" text,");
		sb.append(COLUMN_CHAPTER_ID).append(" text,");
		sb.append(COLUMN_COURSE_NAME).append(" text,");
		sb.append(COLUMN_CHAPTER_NAME).append(" text,");
		sb.append(COLUMN_CREATE_TIME).append(" Long,");
        sb.append(COLUMN_CONTENT).append(" text,");
        sb.append(COLUMN_PATH).append(" text,");
        sb.append(COLUMN_USER_PID).append(" text,");
        sb.append(COLUMN_COURSE_URL).append(" text,");
        sb.append(COLUMN_JSON_INFO).append(" text,");

        sb.append(COLUMN_TYPE).append(" integer)");
        return sb.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every older version gets the same rebuild, whatever its starting schema.
        if(oldVersion < DB_VERSION) {
            migrateTable(db);
        }
    }
    
    /**
     * Renames the table to bookmark_temp, creates the new table, copies the listed columns and
     * drops the temp table, all in one transaction. A SQLException leaves the transaction
     * unmarked, so every step rolls back and the old table stays; the exception is only printed.
     */
    private void migrateTable(SQLiteDatabase sqLiteDatabase) {
        StringBuilder column = new StringBuilder();
		column.append(COLUMN_ID);
		column.append(",");
		column.append(COLUMN_COURSE_ID);
		column.append(",");
		column.append(COLUMN_CHAPTER_ID);
		column.append(",");
		column.append(COLUMN_COURSE_NAME);
		column.append(",");
		column.append(COLUMN_CHAPTER_NAME);
		column.append(",");
		column.append(COLUMN_CREATE_TIME);
		column.append(",");
        column.append(COLUMN_CONTENT);
        column.append(",");
        column.append(COLUMN_USER_PID);
        column.append(",");
        column.append(COLUMN_PATH);
        column.append(",");
        column.append(COLUMN_TYPE);
        column.append(",");
        column.append(COLUMN_COURSE_URL);
        // Example: "INSERT INTO bookmark(id,courseId,...,courseUrl) SELECT
        // id,courseId,...,courseUrl FROM bookmark_temp". Each listed column must exist in the old
        // table; columns not in the list, including _id, start as null or fresh in the copied
        // rows.
        String insertIntoSql = "INSERT INTO " + TABLE_NAME + "(" + column.toString()
                + ") SELECT "+ column.toString() + " FROM " + TABLE_NAME + "_temp";
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME
                    + " RENAME TO " + TABLE_NAME + "_temp");
            // Create new table
            sqLiteDatabase.execSQL(createTableSql());
            // insert old data to new table
            sqLiteDatabase.execSQL(insertIntoSql);
            sqLiteDatabase.execSQL("DROP TABLE " + TABLE_NAME + "_temp");
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns the new row id as an int, or -1 if the insert fails; id is not unique, so the same
     * bookmark inserted twice gives two rows.
     */
    public int insertBookmark(Bookmark bookmark){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		toContentValues(bookmark, values);
		return (int) db.insert(TABLE_NAME, null, values);
	}

    /**
     * Removes every row with this id and returns how many were removed.
     */
    public int deleteById(String id){
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{id});
    }

	public int updateBookmark(Bookmark bookmark){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		toContentValues(bookmark, values);
		// Overwrites every mapped column on all rows with this id; a null id becomes the text
		// "null" and so matches no normal row.
		return db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{bookmark.getId()+""});
	}

	public int deleteByUserPid(String puid){
		SQLiteDatabase db = getWritableDatabase();
		// Removes all bookmarks of one user and returns the row count.
		return db.delete(TABLE_NAME, COLUMN_USER_PID+"=?", new String[]{puid});
	}
	
	public Bookmark getBookmarkById(String id) {
		SQLiteDatabase db = getReadableDatabase();
		// Only the first matching row is read; the finally block closes the cursor even on the
		// early return.
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_ID + "=?", new String[]{id}, null, null, null);
		try {
			Bookmark bookmark = new Bookmark();
			if(cursor.moveToNext()) {
				fillBookmark(cursor, bookmark);
				return bookmark;
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public List<Bookmark> getAllBookmarks() {
		SQLiteDatabase db = getReadableDatabase();
		// No ORDER BY, so the order is whatever SQLite returns; an empty table gives an empty
		// list.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		List<Bookmark> list = new ArrayList<Bookmark>();
		try {
			while(cursor.moveToNext()) {
				Bookmark bookmark = new Bookmark();
				fillBookmark(cursor, bookmark);
				list.add(bookmark);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Null fields are stored as SQL NULL; these keys must match the names in createTableSql.
	 */
	private void toContentValues(Bookmark bookmark, ContentValues values) {
		values.put(COLUMN_ID, bookmark.getId());
		values.put(COLUMN_CHAPTER_ID, bookmark.getChapterId());
		values.put(COLUMN_CHAPTER_NAME, bookmark.getChapterName());
		values.put(COLUMN_CONTENT, bookmark.getContent());
		values.put(COLUMN_COURSE_ID, bookmark.getCourseId());
		values.put(COLUMN_COURSE_NAME, bookmark.getCourseName());
		values.put(COLUMN_CREATE_TIME, bookmark.getInsertTime());
        values.put(COLUMN_USER_PID, bookmark.getPuid());
        values.put(COLUMN_PATH, bookmark.getChapterUrl());
        values.put(COLUMN_TYPE, bookmark.getType());
        values.put(COLUMN_COURSE_URL, bookmark.getSpecialUrl());
        values.put(COLUMN_JSON_INFO, bookmark.getJsonInfo());
    }
	
	/**
	 * Needs every listed column in the cursor; both internal queries pass a null projection, which
	 * selects all columns.
	 */
	private void fillBookmark(Cursor cursor, Bookmark bookmark) {
		bookmark.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		bookmark.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
		bookmark.setChapterId(cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_ID)));
		bookmark.setChapterName(cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_NAME)));
		bookmark.setInsertTime(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
		bookmark.setCourseId(cursor.getString(cursor.getColumnIndex(COLUMN_COURSE_ID)));
		bookmark.setCourseName(cursor.getString(cursor.getColumnIndex(COLUMN_COURSE_NAME)));
        bookmark.setPuid(cursor.getString(cursor.getColumnIndex(COLUMN_USER_PID)));
        bookmark.setChapterUrl(cursor.getString(cursor.getColumnIndex(COLUMN_PATH)));
        bookmark.setSpecialUrl(cursor.getString(cursor.getColumnIndex(COLUMN_COURSE_URL)));
        bookmark.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
        bookmark.setJsonInfo(cursor.getString(cursor.getColumnIndex(COLUMN_JSON_INFO)));
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor queryBookmarks(String[] projection, String selection, String[] selectionArgs,
                                 String sortOrder){
        SQLiteDatabase db = getReadableDatabase();
        return db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns the new row id as an int, or -1 if the insert fails.
     */
    public int insertValues(ContentValues values){
        SQLiteDatabase db = getReadableDatabase();
        return (int) db.insert(TABLE_NAME, null, values);
    }

    /**
     * selection is used as SQL text with "?" bound from selectionArgs; a null selection deletes
     * all rows.
     */
    public int deleteWhere(String selection, String[] selectionArgs){
        SQLiteDatabase db = getReadableDatabase();
        return db.delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * As with deleteWhere, a null selection updates all rows; returns the affected count.
     */
    public int updateWhere(ContentValues values, String selection, String[] selectionArgs){
        SQLiteDatabase db = getReadableDatabase();
        return db.update(TABLE_NAME, values, selection, selectionArgs);
    }


}
