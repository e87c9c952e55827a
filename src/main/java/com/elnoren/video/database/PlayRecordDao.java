/*
 * Keeps one playback position per series and episode in the play_record table, through a single
 * shared instance. saveRecord looks up the row with queryByEpisode, then inserts with insertRecord
 * or updates with updateRecord; both build their columns with toContentValues. readRecord maps
 * plain rows back, and readRecordDetail maps the rows of queryPage, which joins play_list to add
 * name, file name and cover. The one database handle is opened in the constructor and shared by
 * every call until closeDatabase.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.video.support.DebugLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlayRecordDao {
	private static final String TAG = PlaybackLog.class.getSimpleName();
	/**
	 * Set on the first getInstance call; later calls return it and ignore their context.
	 */
	private static PlayRecordDao instance;

	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	private PlayRecordDao(Context context) {
		dbHelper = new DatabaseHelper(context.getApplicationContext());
		try {
			database = dbHelper.getDatabase();
			dbHelper.createPlayRecordTable(database);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static PlayRecordDao getInstance(Context context) {
		if (instance == null) {
			instance = new PlayRecordDao(context);
		}

		return instance;
	}

	/**
	 * Returns the new row id, or -1 when SQLite reports an error; saveRecord counts only -1 as
	 * failure.
	 */
	public long insertRecord(VideoPlayRecordInfo record) {
		return database.insert("play_record",
				"series_id", toContentValues(record));
	}

	/**
	 * Stamps last_update with the current time on each insert and update, which is the order
	 * queryPage sorts by; a null series_id is left out, so an update keeps the stored id.
	 */
	public ContentValues toContentValues(VideoPlayRecordInfo record) {
		ContentValues values = new ContentValues();

		if (record.getSeriesId() != null)
			values.put("series_id", record.getSeriesId());
		values.put("video_episode",
				record.getVideoEpisode());
		values.put("play_length", record.getPlayLength());
		values.put("total_length", record.getTotlaLength());
		values.put("last_update",
				System.currentTimeMillis());

		return values;
	}

	public boolean deleteAll() {
		return database.delete("play_record", null, null) > 0;
	}

	public boolean deleteBySeriesId(String seriesId) {
		String where = "series_id = ?";

		return database.delete("play_record", where,
				new String[] { seriesId }) > 0;
	}

	/**
	 * Joins each play record to its play_list row when the list's current_play is one past the
	 * stored episode and module_id is 1; e.g. current_play 5 matches video_episode 4. Returns null
	 * only when the cursor is null, else a list that may be empty.
	 */
	public List<VideoPlayRecordInfo> queryPage(int npp, int page) {

		List<VideoPlayRecordInfo> videos = null;

		String table = "play_list" + ", " + "play_record";

		String columns[] = new String[] {
				"play_record" + "." + "series_id",
				"video_name",
				"video_file_name",
				"video_episode",
				"play_length",
				"remote_cover_url", };

		StringBuilder sb = new StringBuilder();

		// Pages start at 1. For example npp 10, page 3 gives "20,10" (offset, count). Page 0 would
		// give a negative offset.
		sb.append((page - 1) * npp).append(",").append(npp);

		String limit = sb.toString();

		String selection = "play_list" + "." +
				"series_id" + " = " + "play_record" +
				"." + "series_id" + " and " +
				"current_play" + " - 1 " + "= " +
				"video_episode" + " and " +
				"module_id" + " = " + 1;

		// The limit string built above selects one page of matching rows, newest last_update
		// first.
		Cursor cursor = database.query(table, columns, selection,
				null, null, null, "last_update" + " desc", limit);

		if (cursor != null) {

			if(videos == null)
				videos = new ArrayList<VideoPlayRecordInfo>();

			while (cursor.moveToNext()) {
				videos.add(readRecordDetail(cursor));
			}

			cursor.close();
		}

		return videos;
	}

	/**
	 * Rows come in cursor order with no sort; null only when the cursor is null.
	 */
	public LinkedList<VideoPlayRecordInfo> queryAll() {
		LinkedList<VideoPlayRecordInfo> records = null;

		Cursor cursor = database.query("play_record", null, null,
				null, null, null, null);

		if (cursor != null) {
			records = new LinkedList<>();

			while (cursor.moveToNext()) {
				records.add(readRecord(cursor));
			}

			cursor.close();
		}

		return records;
	}

	/**
	 * Fills id, episode and both lengths from a full play_record row; name, file name and cover
	 * stay null.
	 */
	private VideoPlayRecordInfo readRecord(Cursor cursor) {
		VideoPlayRecordInfo record = new VideoPlayRecordInfo();

		record.setSeriesId(cursor.getString(cursor.getColumnIndex("series_id")));
		record.setVideoEpisode(cursor.getInt(cursor.getColumnIndex("video_episode")));
		record.setPlayLength(cursor.getInt(cursor.getColumnIndex("play_length")));
		record.setTotlaLength(cursor.getInt(cursor.getColumnIndex("total_length")));

		return record;
	}

	/**
	 * Reads the joined columns of queryPage; total_length is not in that projection, so the total
	 * length stays 0.
	 */
	private VideoPlayRecordInfo readRecordDetail(Cursor cursor) {
		VideoPlayRecordInfo record = new VideoPlayRecordInfo();

		record.setSeriesId(cursor.getString(cursor.getColumnIndex("series_id")));
		record.setVideoEpisode(cursor.getInt(cursor.getColumnIndex("video_episode")));
		record.setPlayLength(cursor.getInt(cursor.getColumnIndex("play_length")));
		record.setName(cursor.getString(cursor.getColumnIndex("video_name")));
		record.setVideoName(cursor.getString(cursor.getColumnIndex("video_file_name")));
		record.setVideoCover(cursor.getString(cursor.getColumnIndex("remote_cover_url")));

		return record;
	}

	public List<VideoPlayRecordInfo> queryBySeriesId(String seriesId)
			throws SQLException {
		Cursor cursor = database.query("play_record", null,
				"series_id = ? ", new String[] { seriesId },
				null, null, null);

		List<VideoPlayRecordInfo> records = new ArrayList<>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				records.add(readRecord(cursor));
			}

			cursor.close();
		}


		return records;
	}

	/**
	 * The episode is bound as its decimal string, e.g. 3 as "3". Null means no row for this series
	 * and episode.
	 */
	public VideoPlayRecordInfo queryByEpisode(VideoPlayRecordInfo record) throws SQLException{
		VideoPlayRecordInfo info = null;

		String selection = "series_id = ? AND video_episode = ?";

		String[] selectionArgs = {
				record.getSeriesId(),
				"" + record.getVideoEpisode()
		};

		Cursor cursor = database.query("play_record", null, selection,
                selectionArgs, null, null, null);

		if (cursor != null) {

			if (cursor.moveToFirst()) {
				info = readRecord(cursor);
			}

			cursor.close();
		}

		return info;
	}

	/**
	 * A null cursor gives false, the same answer as when rows exist.
	 */
	public boolean isSeriesAbsent(String seriesId) {

		// returns true if no play record of this series exists
		Cursor cursor = database.query("play_record",
				new String[] { "series_id" },
				"series_id = ?",
				new String[] { seriesId }, null, null, null);

		boolean isAbsent = false;

		if (cursor != null) {

			if (cursor.getCount() <= 0) {
				isAbsent = true;
			}

			cursor.close();
		}

		return isAbsent;
	}

	/**
	 * Matches on series id and episode, so the record must already hold both; also refreshes
	 * last_update. False when no row matched.
	 */
	public boolean updateRecord(VideoPlayRecordInfo record) {
		ContentValues values = toContentValues(record);

		String where = "series_id = ? AND video_episode = ?";

		String[] whereArgs = { record.getSeriesId(),
				"" + record.getVideoEpisode() };

		return database.update("play_record", values, where,
				whereArgs) > 0;
	}

	/**
	 * Returns at once when already closed; otherwise closes the handle, then the helper, printing
	 * any exception.
	 */
	public void closeDatabase() {
		if(!database.isOpen()){
			return ;
		}
		try {
			database.close();
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when a row was inserted or updated; false also when the stored row is kept
	 * or SQLException is thrown.
	 */
	public boolean saveRecord(VideoPlayRecordInfo record) {
		boolean isSuccess = false;
		try {
			// The comparison is strict: stored 300/1200 against new 200/1000 keeps the stored row,
			// but new 200/1200 ties on total length, so it updates.
			VideoPlayRecordInfo existRecord = queryByEpisode(record);
			if (existRecord ==null) { // if record not exist, then insert
				DebugLog.log(TAG, "insert record info:" + record.toString());
				isSuccess = insertRecord(record) != -1;
			} else if(existRecord.getPlayLength()> record.getPlayLength() &&
					existRecord.getTotlaLength()>record.getTotlaLength()){
				// the stored record is ahead in both lengths, keep it
			}else {
				DebugLog.log(TAG, "update record info:" + record.toString());
				isSuccess = updateRecord(record);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

}
