/*
 * Keeps playback rows in the play_list table and updates them as playback moves on. insert stores
 * a whole SSVideoPlayListBean, saveProgress and setModuleId change columns of every row that
 * matches a series id, and findBySeriesId reads the most recently dated row back into a bean. The
 * table is created when the single instance is built, so callers reach it through getInstance. The
 * updates change nothing and return false until a row for the series has been inserted.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.database.VideoDbContract.PlayListTable;

import java.sql.SQLException;

/**
 * Where a series was left off: the play_list table row of the series, holding the episode being
 * played (current_play) and the position in it (current_play_time). One instance per process,
 * like PlayRecordDao.
 */
public class PlaybackLog {
	/**
	 * Built on the first getInstance call and then kept for the life of the process.
	 */
	private static PlaybackLog instance;

	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	private PlaybackLog(Context context) {
		// Using the application context keeps this long-lived instance from holding on to an
		// Activity.
		dbHelper = new DatabaseHelper(context.getApplicationContext());
		try {
			database = dbHelper.getDatabase();
			// Makes sure play_list exists before any query; a SQLException here is only printed,
			// so construction still completes.
			dbHelper.createPlayListTable(database);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static PlaybackLog getInstance(Context context) {
		if (instance == null) {
			instance = new PlaybackLog(context);
		}
		return instance;
	}

	public long insert(SSVideoPlayListBean bean) {
		ContentValues values = new ContentValues();
		values.put(PlayListTable.COLUMN_VIDEO_ID, bean.getStrVideoId());
		values.put(PlayListTable.COLUMN_VIDEO_NAME, bean.getStrVideoName());
		values.put(PlayListTable.COLUMN_SPEAKER, bean.getStrSpeaker());
		values.put(PlayListTable.COLUMN_CATEGORY_ID, bean.getStrCateId());
		values.put(PlayListTable.COLUMN_COVER_NAME, bean.getStrCoverName());
		values.put(PlayListTable.COLUMN_VIDEO_FILE_NAME, bean.getStrVideoFileName());
		values.put(PlayListTable.COLUMN_CURRENT_PLAY_TIME, bean.getnCurrentPlayTime());
		values.put(PlayListTable.COLUMN_VIDEO_TYPE, bean.getnVideoType());
		// Optional columns are left out when null, so the row gets the column's default instead of
		// an explicit NULL.
		if (bean.getStrRemoteCoverUrl() != null)
			values.put(PlayListTable.COLUMN_REMOTE_COVER_URL, bean.getStrRemoteCoverUrl());
		values.put(PlayListTable.COLUMN_VIDEO_LOCAL_PATH, bean.getStrVideoLocalPath());
		if (bean.getStrM3u8Url() != null)
			values.put(PlayListTable.COLUMN_M3U8_URL, bean.getStrM3u8Url());
		if (bean.getStrSeriesId() != null)
			values.put(PlayListTable.COLUMN_SERIES_ID, bean.getStrSeriesId());
		values.put(PlayListTable.COLUMN_CURRENT_PLAY, bean.getnCurrentPlay());
		values.put(PlayListTable.COLUMN_PLAY_TIMES, bean.getStrPlayTimes());
		// The date is the current time in milliseconds, stored as text; findBySeriesId orders by
		// it to pick the latest row.
		values.put(PlayListTable.COLUMN_DATE, String.valueOf(System.currentTimeMillis()));
		values.put(PlayListTable.COLUMN_SCORE, bean.getStrScore());
		values.put(PlayListTable.COLUMN_SCORE_COUNT, bean.getStrScoreCount());
		values.put(PlayListTable.COLUMN_VIDEO_ABSTRACT, bean.getStrAbstract());
		// CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and inserts
		// this one; the new row id is returned, or -1 on failure. Last progress and module id are
		// not written here; saveProgress and setModuleId set them.
		return database.insertWithOnConflict(PlayListTable.TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The stored row of the series, or null if the series was never played.
	 */
	public SSVideoPlayListBean findBySeriesId(String seriesId) throws SQLException {
		SSVideoPlayListBean bean = null;
		// Ordering by date descending with limit "1" picks the most recently saved row when
		// several rows share the series id; the dates compare as text, which matches numeric order
		// while they have the same number of digits.
		Cursor cursor = database.query(PlayListTable.TABLE_NAME, null,
				PlayListTable.COLUMN_SERIES_ID + " = ?", new String[] { seriesId },
				null, null, PlayListTable.COLUMN_DATE + " desc", "1");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bean = new SSVideoPlayListBean();
				bean.setStrVideoId(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_VIDEO_ID)));
				bean.setStrVideoName(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_VIDEO_NAME)));
				bean.setStrSpeaker(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_SPEAKER)));
				bean.setStrCateId(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_CATEGORY_ID)));
				bean.setStrVideoFileName(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_VIDEO_FILE_NAME)));
				bean.setnCurrentPlayTime(cursor.getInt(cursor.getColumnIndex(PlayListTable.COLUMN_CURRENT_PLAY_TIME)));
				bean.setnVideoType(cursor.getInt(cursor.getColumnIndex(PlayListTable.COLUMN_VIDEO_TYPE)));
				bean.setStrRemoteCoverUrl(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_REMOTE_COVER_URL)));
				bean.setStrVideoLocalPath(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_VIDEO_LOCAL_PATH)));
				bean.setStrM3u8Url(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_M3U8_URL)));
				bean.setStrSeriesId(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_SERIES_ID)));
				bean.setnCurrentPlay(cursor.getInt(cursor.getColumnIndex(PlayListTable.COLUMN_CURRENT_PLAY)));
				bean.setStrPlayTimes(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_PLAY_TIMES)));
				bean.setStrScore(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_SCORE)));
				bean.setStrScoreCount(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_SCORE_COUNT)));
				bean.setStrAbstract(cursor.getString(cursor.getColumnIndex(PlayListTable.COLUMN_VIDEO_ABSTRACT)));
			}
			// The cursor is closed once it has been read; an empty result leaves bean null.
			cursor.close();
		}
		return bean;
	}

	public boolean saveProgress(String seriesId, int episode, int position, int lastProgress) {
		// Leaves the stored file name unchanged.
		return saveProgress(seriesId, episode, position, lastProgress, null);
	}

	/**
	 * Stores the episode and the position reached in it for every row of the series, and the
	 * episode's file name when given one.
	 */
	public boolean saveProgress(String seriesId, int episode, int position, int lastProgress, String fileName) {
		ContentValues values = new ContentValues();
		if (fileName != null)
			values.put(PlayListTable.COLUMN_VIDEO_FILE_NAME, fileName);
		// Every row with this series id is updated, and the date is refreshed so the row sorts
		// first in findBySeriesId.
		values.put(PlayListTable.COLUMN_CURRENT_PLAY, episode);
		values.put(PlayListTable.COLUMN_CURRENT_PLAY_TIME, position);
		values.put(PlayListTable.COLUMN_LAST_PROGRESS, lastProgress);
		values.put(PlayListTable.COLUMN_DATE, String.valueOf(System.currentTimeMillis()));
		// True when at least one row changed; false when the series has no row yet, so insert must
		// have run first.
		return database.update(PlayListTable.TABLE_NAME, values,
				PlayListTable.COLUMN_SERIES_ID + " = ?", new String[] { seriesId }) > 0;
	}

	/**
	 * Files the series under the module it was played from (1 open course, 2 micro video, ...).
	 */
	public boolean setModuleId(String seriesId, int moduleId) {
		ContentValues values = new ContentValues();
		values.put(PlayListTable.COLUMN_MODULE_ID, moduleId);
		// Follows the same rule as saveProgress and returns false until the series has a row; the
		// date is not touched here.
		return database.update(PlayListTable.TABLE_NAME, values,
				PlayListTable.COLUMN_SERIES_ID + " = ?", new String[] { seriesId }) > 0;
	}
}
