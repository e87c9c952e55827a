/*
 * Stores video series descriptions in the table named by VideoSeriesTable, through one shared
 * instance created on the first getInstance call. Writes go through toContentValues, which copies
 * only non-null fields, so insertSeries and updateSeries never write NULL from a missing field.
 * Reads use readSeries to map each column of a row back onto a VideoSeriesInfo, for the whole
 * table or one id; exists only counts matching rows. The database handle is opened and the table
 * created once in the constructor and shared by every call.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.database.VideoDbContract.VideoSeriesTable;
import com.elnoren.video.document.VideoSeriesInfo;

import java.sql.SQLException;
import java.util.LinkedList;

public class VideoSeriesDao {

	/**
	 * Set on the first getInstance call; later calls return it and ignore their context.
	 */
	private static VideoSeriesDao instance;
	
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	
	
	/**
	 * Creates the table through DatabaseHelper before any query; if SQLException is thrown, the
	 * trace is printed and database stays null.
	 */
	private VideoSeriesDao(Context context){
		dbHelper = new DatabaseHelper(context);
		try {
			database = dbHelper.getDatabase();
			dbHelper.createVideoTable(database);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	public static VideoSeriesDao getInstance(Context context){
		if(instance == null){
			instance = new VideoSeriesDao(context.getApplicationContext());
		}
		
		return instance;
	}
	
	
	/**
	 * Returns the new row id or -1 on error; the id column is named as the null-column hack, which
	 * SQLite uses only when values is empty.
	 */
	public long insertSeries(VideoSeriesInfo series){
		return database.insert(VideoSeriesTable.TABLE_NAME, VideoSeriesTable.COLUMN_ID, 
				toContentValues(series));
	}
	
	
	/**
	 * Null fields are left out, not written as NULL, so an update leaves those columns as they
	 * were.
	 */
	public ContentValues toContentValues(VideoSeriesInfo series){
		ContentValues values = new ContentValues();
		
		if(series.getCateId()!=null) values.put(VideoSeriesTable.COLUMN_CATE_ID, series.getCateId());
		if(series.getSerid()!= null) values.put(VideoSeriesTable.COLUMN_ID, series.getSerid());
		if(series.getTitle()!= null) values.put(VideoSeriesTable.COLUMN_TITLE, series.getTitle());
		if(series.getKeySpeaker()!=null) values.put(VideoSeriesTable.COLUMN_LECTURER, series.getKeySpeaker());
		if(series.getSpeakerPosition()!=null) values.put(VideoSeriesTable.COLUMN_LECTURER_POS, series.getSpeakerPosition());
		if(series.getSpeakerPhoto()!=null) values.put(VideoSeriesTable.COLUMN_LECTURER_IMG, series.getSpeakerPhoto());
		if(series.getSpeakerIntroduction()!=null) values.put(VideoSeriesTable.COLUMN_LECTURER_INTRO, series.getSpeakerIntroduction());
		if(series.getSource()!=null) values.put(VideoSeriesTable.COLUMN_SOURCE, series.getSource());
		if(series.getSearchtag()!=null) values.put(VideoSeriesTable.COLUMN_SEARCH_TAG, series.getSearchtag());
		if(series.getKeywords()!=null) values.put(VideoSeriesTable.COLUMN_KEYWORDS, series.getKeywords());
		if(series.getCover()!=null) values.put(VideoSeriesTable.COLUMN_COVER, series.getCover());
		if(series.getCoverLarge()!=null) values.put(VideoSeriesTable.COLUMN_COVER_LARGE, series.getCoverLarge());
		if(series.getAbstracts()!=null) values.put(VideoSeriesTable.COLUMN_SUMMARY, series.getAbstracts());
		if(series.getInstitution()!=null) values.put(VideoSeriesTable.COLUMN_INSTITUTION, series.getInstitution());
		
		return values;
	}
	
	
	/**
	 * True only when rows were removed; an empty table gives false.
	 */
	public boolean deleteAll(){
		return database.delete(VideoSeriesTable.TABLE_NAME, null, null)>0;
	}
	
	
	public boolean deleteBySerid(String serid){
		String where = VideoSeriesTable.COLUMN_ID + " = ?";
		
		return database.delete(VideoSeriesTable.TABLE_NAME, where, new String[]{serid})>0;
	}
	
	
	/**
	 * addFirst puts each row ahead of the one before, so the list is in reverse cursor order: rows
	 * A, B, C give C, B, A. Null only when the cursor is null.
	 */
	public LinkedList<VideoSeriesInfo> queryAll(){
		LinkedList<VideoSeriesInfo> series = null;
		
		Cursor cursor = database.query(VideoSeriesTable.TABLE_NAME, null, null, null, null, null, null);
		if(cursor!=null){
			series = new LinkedList<>();

			while(cursor.moveToNext()){
				series.addFirst(readSeries(cursor));
			}

			cursor.close();
		}
		
		return series;
	}
	
	
	/**
	 * Public so other code can map a cursor over this table; the cursor must hold every listed
	 * column, as the queries here do by passing a null projection, which selects all columns.
	 */
	public VideoSeriesInfo readSeries(Cursor cursor) {
		VideoSeriesInfo series = new VideoSeriesInfo();
		
		series.setSerid(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_ID)));
		series.setTitle(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_TITLE)));
		series.setKeySpeaker(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_LECTURER)));
		series.setSpeakerPosition(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_LECTURER_POS)));
		series.setSpeakerPhoto(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_LECTURER_IMG)));
		series.setSpeakerIntroduction(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_LECTURER_INTRO)));
		series.setCateId(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_CATE_ID)));
		series.setKeywords(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_KEYWORDS)));
		series.setSearchtag(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_SEARCH_TAG)));
		series.setSource(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_SOURCE)));
		series.setCover(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_COVER)));
		series.setCoverLarge(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_COVER_LARGE)));
		series.setAbstracts(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_SUMMARY)));
		series.setInstitution(cursor.getString(cursor.getColumnIndex(VideoSeriesTable.COLUMN_INSTITUTION)));
		
		return series;
	}
	
	
	/**
	 * Null when no row has this id; if several match, only the first is read.
	 */
	public VideoSeriesInfo querySeries(String serid){
		VideoSeriesInfo series = null;
		
		String selection = VideoSeriesTable.COLUMN_ID + " = ?";
		
		Cursor cursor = database.query(VideoSeriesTable.TABLE_NAME, null, selection, 
				new String[]{serid}, null, null, null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				series = readSeries(cursor);
			}
			cursor.close();
		}
		
		return series;
	}
	
	
	/**
	 * True when one or more rows carry this id; it counts the matching rows without reading them.
	 */
	public boolean exists(String serid){
		String selection = VideoSeriesTable.COLUMN_ID + " = ?";
		
		Cursor cursor = database.query(VideoSeriesTable.TABLE_NAME, null, selection, 
				new String[]{serid}, null, null, null);
		
		int count = 0;
		if(cursor!=null){
			count = cursor.getCount();
		}
		cursor.close();
		
		return count>0;
	}
	
	
	/**
	 * Keyed by the series' own serid; fields that are null keep their stored values. False when no
	 * row has that id.
	 */
	public boolean updateSeries(VideoSeriesInfo series){
		String selection = VideoSeriesTable.COLUMN_ID + " = ?";
		ContentValues values = toContentValues(series);
		
		return database.update(VideoSeriesTable.TABLE_NAME, values, selection, 
				new String[]{series.getSerid()})>0;
	}
}
