/*
 * Builds and keeps up to date the app's SQLite schema for local videos, play lists, categories,
 * play records, video series and download data. A private SQLiteOpenHelper subclass, created
 * lazily by getDatabase, opens "ssvideo.db" at version 6. On first creation it runs the six create
 * methods. On any version change, up or down, it checks each table in sqlite_master and adds the
 * columns that the table's BaseTable description lists but the file lacks. getDatabase must run
 * before close, since only it creates the helper.
 */
package com.elnoren.video.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.video.database.VideoDbContract.BaseTable;
import com.elnoren.video.database.VideoDbContract.CategoryTable;
import com.elnoren.video.database.VideoDbContract.DownloadDataTable;
import com.elnoren.video.database.VideoDbContract.LocalVideoTable;
import com.elnoren.video.database.VideoDbContract.PlayListTable;
import com.elnoren.video.database.VideoDbContract.PlayRecordTable;
import com.elnoren.video.database.VideoDbContract.VideoSeriesTable;

import java.sql.SQLException;

public class DatabaseHelper {

    /**
     * Stays null until getDatabase first runs; close dereferences it without a check.
     */
    private VideoOpenHelper helper = null;
    private final static String outLabel = "System.out";
    private Context context = null;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Each create method emits CREATE TABLE IF NOT EXISTS "name"(definitions), so calling it again
     * on an existing table does nothing.
     */
    public void createVideoTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS \"").append(VideoSeriesTable.TABLE_NAME).append("\"(")
                .append(buildColumnDefinitions(new VideoSeriesTable())).append(")");
        db.execSQL(sql.toString());
    }

    public void createCourseTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS \"").append(LocalVideoTable.TABLE_NAME).append("\"(")
                .append(buildColumnDefinitions(new LocalVideoTable())).append(")");
        db.execSQL(sql.toString());
    }

    public void createPlayListTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        // The name is a literal here and again in onUpgrade, so both spellings must stay
        // identical.
        sql.append("CREATE TABLE IF NOT EXISTS \"").append("play_list").append("\"(")
                .append(buildColumnDefinitions(new PlayListTable())).append(")");
        db.execSQL(sql.toString());
    }

    public void createVideoCategoryTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS \"").append("video_category").append("\"(")
                .append(buildColumnDefinitions(new CategoryTable())).append(")");
        db.execSQL(sql.toString());
    }

    public void createPlayRecordTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS \"").append("play_record").append("\"(")
                .append(buildColumnDefinitions(new PlayRecordTable())).append(")");
        db.execSQL(sql.toString());
    }

    /**
     * Despite its name, this creates the DownloadDataTable table.
     */
    public void createSearchHistoryTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS \"").append(DownloadDataTable.TABLE_NAME).append("\"(")
                .append(buildColumnDefinitions(new DownloadDataTable())).append(")");
        db.execSQL(sql.toString());
    }

    /**
     * Appends each column name directly followed by its type string, with only commas between
     * pairs, so each type string must bring its own leading space. For example, names {id, title}
     * with types {" INTEGER", " TEXT"} give "id INTEGER,title TEXT". Null or empty arrays yield an
     * empty string. columnTypes must be at least as long as columns.
     */
    private String buildColumnDefinitions(BaseTable table) {

        StringBuffer sql = new StringBuffer();
        String[] columns = table.getColumns();
        String[] columnTypes = table.getColumnTypes();
        if (columns != null && columnTypes != null && columns.length > 0
                && columnTypes.length > 0) {
            sql.append(columns[0]);
            sql.append(columnTypes[0]);
            for (int i = 1; i < columns.length; i++) {
                sql.append(",");
                sql.append(columns[i]);
                sql.append(columnTypes[i]);
            }
        }
        return sql.toString();
    }

    private boolean tableExists(SQLiteDatabase db, String tableName) {
        // The name is spliced between single quotes, so a table name containing a quote would
        // break the query.
        String sql = "select name from sqlite_master where type='table' and name = '" + tableName + "'";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            boolean result = cursor.getCount() > 0;
            cursor.close();
            return result;
        }
        return false;
    }

    /**
     * A null tableName falls back to the table's own getTableName().
     */
    private void addMissingColumns(SQLiteDatabase db, BaseTable table, String tableName) {
        if (tableName == null) {
            tableName = table.getTableName();
        }
        String sql = "pragma table_info (" + tableName + ")";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (SQLiteException e1) {
            e1.printStackTrace();
        }
        if (cursor != null) {

            StringBuffer alterString = new StringBuffer(" ADD ");
            String[] existsColumns = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                existsColumns[i] = cursor.getString(cursor
                        .getColumnIndex("name"));
                i++;
            }
            cursor.close();
            String[] columns = table.getColumns();

            // add missing columns
            String[] columnTypes = table.getColumnTypes();

            boolean exists = false;
            // Names are compared with case-sensitive equals. Each missing column gets its own
            // ALTER TABLE statement. For example, with existing {id, title} and listed {id, title,
            // size}, only "ALTER TABLE t ADD size" plus size's type runs. Existing columns are
            // never dropped or retyped.
            for (i = 0; i < columns.length; i++) {
                String column = columns[i];
                // keep only the " ADD " prefix
                alterString.setLength(5);

                exists = false;
                for (int j = 0; j < existsColumns.length; j++) {
                    String n = existsColumns[j];
                    if (n.equals(column)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    alterString.append(column);
                    alterString.append(columnTypes[i]);
                    sql = "ALTER TABLE " + tableName + alterString.toString();
                    db.execSQL(sql);
                }
            }
        }
    }

    /**
     * Inner class, so its callbacks reuse the outer create methods and upgrade helpers.
     */
    private class VideoOpenHelper extends SQLiteOpenHelper {

        public VideoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                 int version) {
            super(context, name, factory, version);
        }

        /**
         * Fixes the schema version at 6; raising it makes existing files go through onUpgrade on
         * their next open.
         */
        public VideoOpenHelper(Context context, String name) {
            this(context, name, 6);
        }

        public VideoOpenHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createCourseTable(db);
            createPlayListTable(db);
            createVideoCategoryTable(db);
            createPlayRecordTable(db);
            createSearchHistoryTable(db);
            createVideoTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Ignores oldVersion and newVersion and only reconciles columns. A table absent from
            // the file is skipped rather than created.
            if (tableExists(db, LocalVideoTable.TABLE_NAME)) {
                addMissingColumns(db, new LocalVideoTable(), null);
            }
            if (tableExists(db, "play_list")) {
                addMissingColumns(db, new PlayListTable(), null);
            }
            if (tableExists(db, "video_category")) {
                addMissingColumns(db, new CategoryTable(), null);
            }
            if (tableExists(db, "play_record")) {
                addMissingColumns(db, new PlayRecordTable(), null);
            }
            if (tableExists(db, VideoSeriesTable.TABLE_NAME)) {
                addMissingColumns(db, new VideoSeriesTable(), null);
            }
            if (tableExists(db, DownloadDataTable.TABLE_NAME)) {
                addMissingColumns(db, new DownloadDataTable(), null);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Replaces SQLiteOpenHelper's default downgrade, which throws. A downgrade therefore
            // only adds missing columns and never removes newer ones.
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * getWritableDatabase opens or creates the file, invoking onCreate or onUpgrade/onDowngrade
     * first when the stored version differs.
     */
    public SQLiteDatabase getDatabase() throws SQLException {
        if (helper == null) {
            helper = new VideoOpenHelper(context, "ssvideo.db");
        }
        return helper.getWritableDatabase();
    }

    /**
     * Closes every database opened through this helper.
     */
    public void close() {
        helper.close();
    }
}
