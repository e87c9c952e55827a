/*
 * Stores download tasks in one SQLite table and rebuilds them as DownloadTask objects. Writes go
 * through insertTask, updateTask and deleteTask, which share buildContentValues; every read method
 * selects the same thirteen columns in the same order and rebuilds tasks by those positions.
 * updateTask and deleteTask find rows by the text id column, and getTaskByUrl finds them by URL.
 * Schema version 3 is created by onCreate, and databases older than 3 are rebuilt by migrateTable
 * inside one transaction. Every read closes its cursor before returning.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The database opens when a get method first calls getReadableDatabase or getWritableDatabase, and
 * SQLiteOpenHelper then runs onCreate or onUpgrade as needed.
 */
public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DownloadDBHelper";

    private static final String TABLE_NAME = "download";
    /**
     * Autoincrement key set by SQLite and never written by buildContentValues; the finished,
     * unfinished and default-category queries sort on it in descending order, so the most recently
     * inserted rows come first.
     */
    private static final String COLUMN_PRIMARY_KEY = "_id";
    /**
     * Text id used by updateTask, deleteTask and getTaskById to find rows; the schema does not
     * make it unique, so those calls act on every row sharing an id.
     */
    private static final String COLUMN_ID = "id";
    /**
     * Declared unique in the schema, so a second insert with an existing URL is rejected;
     * SQLiteDatabase.insert reports this by returning -1, and insertTask ignores that result.
     */
    private static final String COLUMN_DOWNLOAD_URL = "downloadUrl";
    /**
     * Holds the enum constant name written by buildContentValues; readers turn it back with
     * DownloadState.valueOf, so renaming a constant makes older rows fail to load with
     * IllegalArgumentException.
     */
    private static final String COLUMN_DOWNLOAD_STATE = "downloadState";
    private static final String COLUMN_FILE_PATH = "filepath";
    private static final String COLUMN_FILE_NAME = "filename";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_THUMBNAIL = "thumbnail";
    private static final String COLUMN_FINISHED_SIZE = "finishedSize";
    private static final String COLUMN_TOTAL_SIZE = "totalSize";
    private static final String COLUMN_ENCLOSURE = "enclosure";
    private static final String COLUMN_ENCLOSURE_1 = "enclosure_1";
    /**
     * Category number; getVisibleTasks leaves out rows where it is -2, and getDefaultCateTasks
     * keeps only rows where it is 0 or 1.
     */
    private static final String COLUMN_CATE_ID = "cateId";

    /**
     * Only written when the task content is non-empty, so a row can keep NULL here or keep an
     * older value after an update.
     */
    private static final String COLUMN_JSON = "json";


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for databases stored under a lower
     * version.
     */
    private static final int DB_VERSION = 3;

    /**
     * The name becomes the database file name; the null cursor factory gives the platform's
     * default cursors.
     */
    public DownloadDatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    /**
     * Called only when the database has no schema yet, so later changes to buildCreateTableSql
     * reach existing installs only through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "create download table.");
        final String createTableSql = buildCreateTableSql();
        Log.i(TAG, createTableSql);
        db.execSQL(createTableSql);
    }

    /**
     * Shared by onCreate and migrateTable so that new and migrated databases get the same schema.
     * The SQL begins "create table download(_id integer primary key autoincrement, downloadUrl
     * text unique, ...". Column order here does not affect the readers, because they name their
     * columns in the query.
     */
    @NonNull
    private String buildCreateTableSql() {
        return new StringBuffer()
                .append("create table ").append(TABLE_NAME)
                .append("(").append(COLUMN_PRIMARY_KEY).append(" integer primary key autoincrement, ")
                .append(COLUMN_DOWNLOAD_URL).append(" text unique, ")
                .append(COLUMN_DOWNLOAD_STATE).append(" text,")
                .append(COLUMN_FILE_PATH).append(" text, ")
                .append(COLUMN_FILE_NAME).append(" text, ")
                .append(COLUMN_TITLE).append(" text, ")
                .append(COLUMN_THUMBNAIL).append(" text, ")
                .append(COLUMN_ENCLOSURE).append(" text, ")
                .append(COLUMN_ENCLOSURE_1).append(" text, ")
                .append(COLUMN_ID).append(" text, ")
                .append(COLUMN_JSON).append(" text, ")
                .append(COLUMN_FINISHED_SIZE).append(" integer, ")
                .append(COLUMN_TOTAL_SIZE).append(" integer,")
                .append(COLUMN_CATE_ID).append(" integer)").toString();
    }

    /**
     * Called when the stored version is below DB_VERSION. For example, stored version 2 goes
     * through migrateTable, while a later move from 3 to a higher version changes nothing, because
     * only oldVersion decides.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 版本3及以上不需要升级
        if (oldVersion < 3) {
            migrateTable(db);
        }
    }

    /**
     * Rebuilds the table with the current schema and keeps the old rows. The old table is renamed,
     * the new one is created under the original name, rows are copied, and the old one is dropped.
     * The copy list leaves out the json column, so every copied row gets NULL there. Each listed
     * column must exist in the old table, or the SELECT fails and the whole transaction rolls
     * back. Copying _id keeps the existing keys, so newest-first ordering still holds after
     * migration.
     */
    private void migrateTable(SQLiteDatabase db) {
        final StringBuilder columnsBuilder = new StringBuilder();
        columnsBuilder.append(COLUMN_PRIMARY_KEY);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_DOWNLOAD_URL);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_DOWNLOAD_STATE);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_FILE_PATH);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_FILE_NAME);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_TITLE);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_THUMBNAIL);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_ENCLOSURE);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_ENCLOSURE_1);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_ID);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_FINISHED_SIZE);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_TOTAL_SIZE);
        columnsBuilder.append(",");
        columnsBuilder.append(COLUMN_CATE_ID);
        final String columns = columnsBuilder.toString();
        // copy the old rows into the recreated table
        final String copySql = "INSERT INTO " + TABLE_NAME + "(" + columns + ") " +
                "SELECT " + columns + " FROM " + TABLE_NAME + "_temp";

        // All four statements share one transaction, so a failure at any step leaves the database
        // as it was before the upgrade.
        db.beginTransaction();
        try {
            // Renaming first frees the name "download" for the table created on the next line; the
            // temporary name is download_temp.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_temp");
            db.execSQL(buildCreateTableSql());
            db.execSQL(copySql);
            // Dropped only after the copy has succeeded, so the old rows still exist if the copy
            // throws.
            db.execSQL("DROP TABLE " + TABLE_NAME + "_temp");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Without setTransactionSuccessful, endTransaction rolls back the rename, create and
            // copy together, so the old table stays as it was. The exception is printed and
            // rethrown so the upgrade does not complete.
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The row gets a fresh _id from SQLite. A duplicate URL means no row is written and no error
     * is reported to the caller. An empty content leaves json NULL.
     */
    void insertTask(DownloadTask task) {
        final SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_NAME, null, buildContentValues(task));
    }

    /**
     * Returns null when no row has this URL, or when the query yields no cursor. The URL column is
     * unique, so at most one row can match.
     */
    DownloadTask getTaskByUrl(String url) {
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NAME, new String[]{
                        COLUMN_DOWNLOAD_URL,
                        COLUMN_DOWNLOAD_STATE,
                        COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME,
                        COLUMN_TITLE,
                        COLUMN_THUMBNAIL,
                        COLUMN_FINISHED_SIZE,
                        COLUMN_TOTAL_SIZE,
                        COLUMN_ENCLOSURE,
                        COLUMN_ID,
                        COLUMN_CATE_ID,
                        COLUMN_ENCLOSURE_1,
                        COLUMN_JSON
                }, COLUMN_DOWNLOAD_URL + "=?", new String[]{url}, null,
                null, null);
        DownloadTask downloadTask = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                // The thirteen columns are selected in a fixed order, so positions map to columns
                // as follows: 0 URL, 1 state, 2 file path, 3 file name, 4 title, 5 thumbnail, 6
                // finished size, 7 total size, 8 enclosure, 9 id, 10 cateId, 11 enclosure_1, 12
                // json. The constructor receives id, URL, file path, file name, title, thumbnail,
                // enclosure, enclosure_1 and cateId, in that order. Changing the projection order
                // requires changing these indices in every reader.
                downloadTask = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                // DownloadState.valueOf throws IllegalArgumentException if the stored text is not
                // a constant name, which aborts the whole read.
                downloadTask.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                // Looked up by name rather than by index 12; a NULL json column gives null
                // content.
                downloadTask.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
            }
            // The cursor is closed here, but the database stays open and is held by the helper for
            // later calls.
            cursor.close();
        }
        return downloadTask;
    }

    /**
     * Works like getTaskByUrl but matches the text id. The id is not unique, so when several rows
     * share it only the first row the cursor returns is built. Returns null when there is no
     * match.
     */
    DownloadTask getTaskById(String id) {
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NAME, new String[]{
                        COLUMN_DOWNLOAD_URL,
                        COLUMN_DOWNLOAD_STATE,
                        COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME,
                        COLUMN_TITLE,
                        COLUMN_THUMBNAIL,
                        COLUMN_FINISHED_SIZE,
                        COLUMN_TOTAL_SIZE,
                        COLUMN_ENCLOSURE,
                        COLUMN_ID,
                        COLUMN_CATE_ID,
                        COLUMN_ENCLOSURE_1,
                        COLUMN_JSON
                }, COLUMN_ID + "=?", new String[]{id}, null,
                null, null);
        DownloadTask downloadTask = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                downloadTask = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTask.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
            }
            cursor.close();
        }
        return downloadTask;
    }

    /**
     * Has no filter and no ORDER BY, so rows come back in whatever order SQLite chooses. An empty
     * table gives an empty list, never null.
     */
    List<DownloadTask> getAllTasks() {
        final List<DownloadTask> downloadTasks = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NAME, new String[]{
                        COLUMN_DOWNLOAD_URL,
                        COLUMN_DOWNLOAD_STATE,
                        COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME,
                        COLUMN_TITLE,
                        COLUMN_THUMBNAIL,
                        COLUMN_FINISHED_SIZE,
                        COLUMN_TOTAL_SIZE,
                        COLUMN_ENCLOSURE,
                        COLUMN_ID,
                        COLUMN_CATE_ID,
                        COLUMN_ENCLOSURE_1,
                        COLUMN_JSON
                }, null,
                null, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTask.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        }
        return downloadTasks;
    }

    //获取 cateId 不为 -2 的下载
    List<DownloadTask> getVisibleTasks() {
        final List<DownloadTask> downloadTasks = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NAME, new String[]{
                        COLUMN_DOWNLOAD_URL,
                        COLUMN_DOWNLOAD_STATE,
                        COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME,
                        COLUMN_TITLE,
                        COLUMN_THUMBNAIL,
                        COLUMN_FINISHED_SIZE,
                        COLUMN_TOTAL_SIZE,
                        COLUMN_ENCLOSURE,
                        COLUMN_ID,
                        COLUMN_CATE_ID,
                        COLUMN_ENCLOSURE_1,
                        COLUMN_JSON
                }, COLUMN_CATE_ID + "!=?", new String[]{"-2"},
                null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTask.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        }
        return downloadTasks;
    }

    /**
     * Returns every row whose enclosure equals the argument, in SQLite's default order, or an
     * empty list. A null argument cannot match anything, because the bind array cannot carry a
     * null.
     */
    public List<DownloadTask> getTasksByEnclosure(String enclosure) {
        final List<DownloadTask> downloadTasks = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NAME, new String[]{
                        COLUMN_DOWNLOAD_URL,
                        COLUMN_DOWNLOAD_STATE,
                        COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME,
                        COLUMN_TITLE,
                        COLUMN_THUMBNAIL,
                        COLUMN_FINISHED_SIZE,
                        COLUMN_TOTAL_SIZE,
                        COLUMN_ENCLOSURE,
                        COLUMN_ID,
                        COLUMN_CATE_ID,
                        COLUMN_ENCLOSURE_1,
                        COLUMN_JSON
                }, COLUMN_ENCLOSURE + "=?", new String[]{enclosure}, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTask.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        }
        return downloadTasks;
    }

    /**
     * Matches the text INITIALIZE.toString(), which is the same form buildContentValues stores. No
     * ORDER BY is given.
     */
    List<DownloadTask> getInitializedTasks() {
        final List<DownloadTask> downloadTasks = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NAME, new String[]{
                        COLUMN_DOWNLOAD_URL,
                        COLUMN_DOWNLOAD_STATE,
                        COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME,
                        COLUMN_TITLE,
                        COLUMN_THUMBNAIL,
                        COLUMN_FINISHED_SIZE,
                        COLUMN_TOTAL_SIZE,
                        COLUMN_ENCLOSURE,
                        COLUMN_ID,
                        COLUMN_CATE_ID,
                        COLUMN_ENCLOSURE_1,
                        COLUMN_JSON
                }, COLUMN_DOWNLOAD_STATE + "=?",
                new String[]{DownloadState.INITIALIZE.toString()}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTask.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        }
        return downloadTasks;
    }

    /**
     * Compares with the literal 'FINISHED', so it depends on that constant keeping its name.
     * Ordering by _id desc puts the most recently inserted finished task first.
     */
    List<DownloadTask> getFinishedTasks() {
        final List<DownloadTask> downloadTasks = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NAME, new String[]{
                        COLUMN_DOWNLOAD_URL,
                        COLUMN_DOWNLOAD_STATE,
                        COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME,
                        COLUMN_TITLE,
                        COLUMN_THUMBNAIL,
                        COLUMN_FINISHED_SIZE,
                        COLUMN_TOTAL_SIZE,
                        COLUMN_ENCLOSURE,
                        COLUMN_ID,
                        COLUMN_CATE_ID,
                        COLUMN_ENCLOSURE_1,
                        COLUMN_JSON
                }, COLUMN_DOWNLOAD_STATE + "='FINISHED'",
                null, null, null, COLUMN_PRIMARY_KEY + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTask.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        }
        return downloadTasks;
    }

    /**
     * Keeps cateId 0 or 1, newest insert first; rows with other categories, including -2 and NULL,
     * are not returned.
     */
    List<DownloadTask> getDefaultCateTasks() {
        final List<DownloadTask> downloadTasks = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NAME, new String[]{
                        COLUMN_DOWNLOAD_URL,
                        COLUMN_DOWNLOAD_STATE,
                        COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME,
                        COLUMN_TITLE,
                        COLUMN_THUMBNAIL,
                        COLUMN_FINISHED_SIZE,
                        COLUMN_TOTAL_SIZE,
                        COLUMN_ENCLOSURE,
                        COLUMN_ID,
                        COLUMN_CATE_ID,
                        COLUMN_ENCLOSURE_1,
                        COLUMN_JSON
                }, COLUMN_CATE_ID + "= 0 or " + COLUMN_CATE_ID + "= 1",
                null, null, null, COLUMN_PRIMARY_KEY + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTask.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        }
        return downloadTasks;
    }

    /**
     * Close to the complement of getFinishedTasks: a row whose state is NULL makes <> evaluate to
     * NULL, so it appears in neither list. Results are newest insert first.
     */
    List<DownloadTask> getUnfinishedTasks() {
        final List<DownloadTask> downloadTasks = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NAME, new String[]{
                        COLUMN_DOWNLOAD_URL,
                        COLUMN_DOWNLOAD_STATE,
                        COLUMN_FILE_PATH,
                        COLUMN_FILE_NAME,
                        COLUMN_TITLE,
                        COLUMN_THUMBNAIL,
                        COLUMN_FINISHED_SIZE,
                        COLUMN_TOTAL_SIZE,
                        COLUMN_ENCLOSURE,
                        COLUMN_ID,
                        COLUMN_CATE_ID,
                        COLUMN_ENCLOSURE_1,
                        COLUMN_JSON
                }, COLUMN_DOWNLOAD_STATE + "<> 'FINISHED'",
                null, null, null, COLUMN_PRIMARY_KEY + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final DownloadTask downloadTask = new DownloadTask(
                        cursor.getString(9),
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(8),
                        cursor.getString(11),
                        cursor.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(cursor.getString(1)));
                downloadTask.setFinishedSize(cursor.getInt(6));
                downloadTask.setTotalSize(cursor.getInt(7));
                downloadTask.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_JSON)));
                downloadTasks.add(downloadTask);
            }
            cursor.close();
        }
        return downloadTasks;
    }

    /**
     * Rewrites every column from the task, including URL and state, for all rows whose id matches.
     * If the content is empty, json is left out of the values, so the stored json is kept rather
     * than cleared. If no row matches, nothing changes and the zero row count is ignored.
     */
    void updateTask(DownloadTask downloadTask) {
        getWritableDatabase().update(TABLE_NAME, buildContentValues(downloadTask),
                COLUMN_ID + "=?",
                new String[]{downloadTask.getId()}
        );
    }

    /**
     * Removes every row with this id. An id with no rows is simply a no-op.
     */
    void deleteTask(DownloadTask downloadTask) {
        getWritableDatabase().delete(TABLE_NAME,
                COLUMN_ID + "=?",
                new String[]{downloadTask.getId()});
    }


    /**
     * Fills every column except _id, which SQLite assigns on insert. getDownloadState must return
     * non-null, because toString is called on it. json is added only for non-empty content: on
     * insert that leaves it NULL, and on update the previous value survives.
     */
    private ContentValues buildContentValues(DownloadTask downloadTask) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_DOWNLOAD_URL, downloadTask.getUrl());
        contentValues.put(COLUMN_DOWNLOAD_STATE, downloadTask.getDownloadState().toString());
        contentValues.put(COLUMN_FILE_PATH, downloadTask.getFilePath());
        contentValues.put(COLUMN_FILE_NAME, downloadTask.getFileName());
        contentValues.put(COLUMN_TITLE, downloadTask.getTitle());
        contentValues.put(COLUMN_THUMBNAIL, downloadTask.getThumbnail());
        contentValues.put(COLUMN_FINISHED_SIZE, downloadTask.getFinishedSize());
        contentValues.put(COLUMN_TOTAL_SIZE, downloadTask.getTotalSize());
        contentValues.put(COLUMN_ENCLOSURE, downloadTask.getEnclosure());
        contentValues.put(COLUMN_ID, downloadTask.getId());
        contentValues.put(COLUMN_CATE_ID, downloadTask.getCateId());
        contentValues.put(COLUMN_ENCLOSURE_1, downloadTask.getEnclosure1());
        if (!TextUtils.isEmpty(downloadTask.getContent())) {
            contentValues.put(COLUMN_JSON, downloadTask.getContent());
        }
        return contentValues;
    }
}
