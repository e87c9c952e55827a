/*
 * Wraps a Context so that databases opened through it live in a fixed directory under the external
 * storage root rather than the default database folder. getDatabasePath creates the directory and
 * an empty file when needed. It returns null when storage is not mounted or the file cannot be
 * made, and both openOrCreateDatabase overloads then use that file or fall back to the wrapped
 * Context.
 */
package com.elnoren.email.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SdCardDatabaseContext extends ContextWrapper {

    public SdCardDatabaseContext(Context context) {
        super(context);
    }

    @Override
    public File getDatabasePath(String name) {
        //判断是否存在sd卡
        boolean sdExist = android.os.Environment.MEDIA_MOUNTED
                .equals(android.os.Environment.getExternalStorageState());
        if (!sdExist) {//如果不存在,
            Log.e("SD卡管理：", "SD卡不存在，请加载SD卡");
            return null;
        } else {//如果存在
            //获取sd卡路径
            String dbDir = android.os.Environment.getExternalStorageDirectory().toString();
            dbDir += "/chaoxingdb";//数据库所在目录
            String dbPath = dbDir + "/" + name;//数据库路径
            //判断目录是否存在，不存在则创建该目录
            File dirFile = new File(dbDir);
            // The result of mkdirs is ignored; a failed directory shows up only when createNewFile
            // throws, which is caught and leads to a null return.
            if (!dirFile.exists()) dirFile.mkdirs();
            //数据库文件是否创建成功
            boolean isFileCreateSuccess = false;
            //判断文件是否存在，不存在则创建该文件
            File dbFile = new File(dbPath);
            if (!dbFile.exists()) {
                try {
                    // SQLite opens an empty file as a new, empty database, so creating the file
                    // ahead of time lets the open proceed as for a fresh database.
                    isFileCreateSuccess = dbFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                isFileCreateSuccess = true;
            }
            //返回数据库文件对象
            if (isFileCreateSuccess)
                return dbFile;
            else
                return null;
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // Both overloads ignore mode, factory and errorHandler and open the file returned by
        // getDatabasePath; when that path is null they fall back to the default database location.
        File dbFile = getDatabasePath(name);
        if (dbFile == null) return super.openOrCreateDatabase(name, mode, factory);
        return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        File dbFile = getDatabasePath(name);
        if (dbFile == null) return super.openOrCreateDatabase(name, mode, factory, errorHandler);
        return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }
}
