/*
 * Opens the upload cache SQLite database through a process-wide singleton and keeps its single
 * table in line with UploadContract. The constructor opens a writable database at once, so
 * SQLiteOpenHelper runs onCreate on first use, which builds the table from the schema's parallel
 * name and type arrays. On any version change, up or down, the table gets the schema columns it
 * lacks through ALTER TABLE ADD; existing columns are only ever added to. The three open methods
 * create the OpenHelper lazily and share it.
 */
package com.elnoren.upload.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class DatabaseHelper {

    private static DatabaseHelper instance;

    private Context context = null;
    private OpenHelper openHelper = null;

    private DatabaseHelper(Context context) {
        this.context = context;
        openWritableDatabase();
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an Activity. Calls after the first ignore their argument.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }


    public void release() {
    }



    /**
     * tableName only guards against null; the statement always creates UploadTable.TABLE_NAME,
     * quoted. IF NOT EXISTS makes the statement do nothing when the table is already there.
     */
    public void createTable(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + UploadContract.UploadTable.TABLE_NAME + "\"(" +
                buildColumnDefinitions(new UploadContract.UploadTable()) + ")");
    }

    /**
     * 生成创建数据库时的自定义的列
     */
    private String buildColumnDefinitions(UploadContract.TableSchema ts) {
        // Names and types are joined with no separator, so each type must start with a space. The
        // UploadTable arrays give "uid text,title text,autor text,localpath text,type integer
        // default 1 ". Types are read at the names' indexes, so the types array must be at least
        // as long as the names array.
        StringBuffer sbf = new StringBuffer();
        String[] columnNames = ts.getColumnNames();
        String[] columnTypes = ts.getColumnTypes();
        if (columnNames != null && columnTypes != null &&
                columnNames.length > 0 && columnTypes.length > 0) {
            sbf.append(columnNames[0]).append(columnTypes[0]);
            for (int i = 1; i < columnNames.length; i++) {
                sbf.append(",").append(columnNames[i]).append(columnTypes[i]);
            }
        }
        return sbf.toString();
    }

    private boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean result = false;

        // The table name is bound as a parameter. A count above zero means the table exists.
        String sql = "select name from sqlite_master where type='table' and name = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }

        return result;
    }

    /**
     * 只增量更新新字段，不能处理变更历史记录
     */
    private boolean addMissingColumns(SQLiteDatabase db, UploadContract.TableSchema ts, String tableName) {
        if (tableName == null) {
            tableName = ts.getTableName();
        }

        boolean result = false;

        // 得到数据中表的信息
        Cursor cursor = null;
        try {
            String sql = "pragma table_info (" + tableName + ")";
            cursor = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            // " ADD " is 5 chars long, so setLength(5) resets the buffer to just that prefix
            // before each column.
            StringBuffer sbf = new StringBuffer(" ADD ");
            String[] columnNames = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                columnNames[i] = cursor.getString(cursor.getColumnIndex("name"));//得到字段名称
                i++;
            }
            cursor.close();

            String[] columns = ts.getColumnNames();
            String[] types = ts.getColumnTypes();
            boolean exists;
            //利用循环增量更新
            for (i = 0; i < columns.length; i++) {
                // Column names are compared case-sensitively. For example, a table that holds only
                // uid and title gets "ALTER TABLE upload ADD autor text", then the same for
                // localpath and for type. The method returns true if any column was added.
                String column = columns[i];
                sbf.setLength(5);
                exists = false;
                for (int j = 0; j < columnNames.length; j++) {
                    if (columnNames[j].equals(column)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    sbf.append(column);
                    sbf.append(types[i]);
                    db.execSQL("ALTER TABLE " + tableName + sbf.toString());
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 创建一个可读/写的database
     */
    public SQLiteDatabase getWritableDatabase() throws SQLException {
        // Does the same as openWritableDatabase.
        if (openHelper == null) {
            openHelper = new OpenHelper(context, UploadContract.DATABASE_NAME);
        }
        return openHelper.getWritableDatabase();
    }

    /**
     * 创建一个可读/写的database
     */
    public SQLiteDatabase openWritableDatabase() {
        if (openHelper == null) {
            openHelper = new OpenHelper(context, UploadContract.DATABASE_NAME);
        }
        return openHelper.getWritableDatabase();
    }

    /**
     * 创建一个可读的database
     */
    public SQLiteDatabase getReadableDatabase() {
        if (openHelper == null) {
            openHelper = new OpenHelper(context, UploadContract.DATABASE_NAME);
        }
        return openHelper.getReadableDatabase();
    }




    private class OpenHelper extends SQLiteOpenHelper {

        /**
         * Uses version 1 and no cursor factory.
         */
        public OpenHelper(Context context, String databaseName) {
            this(context, databaseName, 1);
        }

        public OpenHelper(Context context, String databaseName, int version) {
            this(context, databaseName, null, version);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db, UploadContract.UploadTable.TABLE_NAME);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A null table name makes addMissingColumns fall back to the schema's own name. A
            // table that is missing is not created here.
            if (tableExists(db, UploadContract.UploadTable.TABLE_NAME)) {
                addMissingColumns(db, new UploadContract.UploadTable(), null);
            }
        }

        /**
         * SQLiteOpenHelper's default onDowngrade throws. Delegating here means a lower version
         * number only adds missing columns instead of failing to open.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 跟onUpgrade保持一致
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
