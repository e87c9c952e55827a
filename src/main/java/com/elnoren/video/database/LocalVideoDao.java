/*
 * Stores and reads local video records in one SQLite table through a single shared instance built
 * from the application context. Beans become ContentValues through toContentValues for inserts and
 * updates. Rows come back into beans through cursorToBean, which every list and single-row lookup
 * reuses. All methods work on the one SQLiteDatabase obtained in the constructor; the insert,
 * delete and update methods are synchronized on the instance, while the query methods are not.
 * Download state is an integer status column: the module queries split rows into status 0 and
 * status above 0, and resetInterruptedDownloads rewrites status 1 to 2.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.database.VideoDbContract.LocalVideoTable;

import java.util.LinkedList;

/**
 * Data access object over the local video table; callers reach it only through getInstance,
 * because the constructor is private.
 */
public class LocalVideoDao {
    /**
     * Helper that supplies the database handle and is closed together with it in closeDatabase.
     */
    private DatabaseHelper dbHelper;
    /**
     * Handle shared by every query and write; it is obtained once in the constructor and not
     * reopened anywhere in this class.
     */
    private SQLiteDatabase database;
    /**
     * Singleton kept for the life of the process once getInstance has created it.
     */
    private static LocalVideoDao instance;

    /**
     * Only getInstance calls this. A java.sql.SQLException from getDatabase is printed and
     * swallowed, so construction itself does not throw it.
     */
    private LocalVideoDao(Context context){
        dbHelper = new DatabaseHelper(context);
        try {
            database = dbHelper.getDatabase();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The application context is stored so no Activity is held.
     */
    public static synchronized LocalVideoDao getInstance(Context context){
        // The static lock makes the null check and the creation one step, so two threads cannot
        // each build an instance. Once the instance is set, the context passed by later callers is
        // ignored.
        if(instance == null){
            instance = new LocalVideoDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Adds one row built by toContentValues and returns the new row ID, or -1 on error as
     * SQLiteDatabase.insert reports it.
     */
    public synchronized long insert(SSVideoLocalVideoBean bean){

        return database.insert(LocalVideoTable.TABLE_NAME,
                LocalVideoTable.COLUMN_VIDEO_ID,
                toContentValues(bean));
    }

    /**
     * Copies only non-null fields, so an update with a partly filled bean leaves the other columns
     * unchanged. For example, a bean holding just videoId "a" and downloadStatus 1 yields three
     * values: the video ID, status 1 and the module ID, which is written unconditionally. Download
     * status, progress and file length are narrowed with intValue before they are stored.
     */
    public ContentValues toContentValues(SSVideoLocalVideoBean bean){
        ContentValues contentValues = new ContentValues();
        if(bean.getSeriesId() != null) contentValues.put(LocalVideoTable.COLUMN_SERIES_ID, bean.getSeriesId());
        if(bean.getVideoId() != null) contentValues.put(LocalVideoTable.COLUMN_VIDEO_ID, bean.getVideoId());
        if(bean.getVideoName() != null) contentValues.put(LocalVideoTable.COLUMN_VIDEO_NAME, bean.getVideoName());
        if(bean.getSpeaker() != null) contentValues.put(LocalVideoTable.COLUMN_SPEAKER, bean.getSpeaker());
        if(bean.getCateId() != null) contentValues.put(LocalVideoTable.COLUMN_CATEGORY_ID, bean.getCateId());
        if(bean.getCoverName() != null) contentValues.put(LocalVideoTable.COLUMN_COVER_NAME, bean.getCoverName());
        if(bean.getFileName() != null) contentValues.put(LocalVideoTable.COLUMN_VIDEO_FILE_NAME, bean.getFileName());
        if(bean.getLocalPath() != null) contentValues.put(LocalVideoTable.COLUMN_VIDEO_LOCAL_PATH, bean.getLocalPath());
        if(bean.getDownloadStatus() != null) contentValues.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS, bean.getDownloadStatus().intValue());
        if(bean.getDownloadProgress() != null) contentValues.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_PROGRESS, bean.getDownloadProgress().intValue());
        if(bean.getRemoteCoverUrl() != null) contentValues.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_REMOTE_COVER_URL, bean.getRemoteCoverUrl());
        if(bean.getFileLength() != null) contentValues.put(LocalVideoTable.COLUMN_VIDEO_FILE_LENGTH, bean.getFileLength().intValue());
        if(bean.getRemoteFileUrl() != null) contentValues.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_REMOTE_FILE_URL, bean.getRemoteFileUrl());
        if(bean.getAbstracts() != null) contentValues.put(LocalVideoTable.COLUMN_VIDEO_ABSTRACT, bean.getAbstracts());
        contentValues.put(LocalVideoTable.COLUMN_MODULE_ID, bean.getModuleId());
        return contentValues;
    }

    /**
     * A null where clause removes every row. The result is false when the table was already empty.
     */
    public synchronized boolean deleteAll(){
        int rows = database.delete(LocalVideoTable.TABLE_NAME,
                null,
                null);
        return rows > 0;
    }

    /**
     * The ID is bound as an argument rather than concatenated into the clause. Every row sharing
     * the ID is removed, and the result is true if at least one row went.
     */
    public synchronized boolean deleteByVideoId(String videoId){
        String where = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        int rows = database.delete(LocalVideoTable.TABLE_NAME,
                where,
                new String[]{videoId});
        return rows > 0;
    }

    /**
     * Same pattern as deleteByVideoId but keyed on the stored file name; removes all rows with
     * that exact name.
     */
    public synchronized boolean deleteByFileName(String fileName){
        String where = LocalVideoTable.COLUMN_VIDEO_FILE_NAME + " = ?";
        int rows = database.delete(LocalVideoTable.TABLE_NAME,
                where,
                new String[]{fileName});
        return rows > 0;
    }

    /**
     * Reads every row with all columns, in whatever order SQLite returns them, since no ordering
     * is given. An empty table gives an empty list; null comes back only when the query yields no
     * cursor.
     */
    public LinkedList<SSVideoLocalVideoBean> getAll(){
        Cursor cursor = database.query(LocalVideoTable.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);
        LinkedList<SSVideoLocalVideoBean> linkedList = null;
        if(cursor != null){
            linkedList = new LinkedList<>();
            while(cursor.moveToNext()){
                linkedList.add(cursorToBean(cursor));
            }
            cursor.close();
        }
        return linkedList;
    }

    /**
     * Reads the row the cursor currently points at without moving it, so the caller must have
     * positioned the cursor first. The projection must include every column named here, because
     * getColumnIndex gives -1 for an absent one. The integer columns use getInt, so file length,
     * status, progress and module ID come back as ints.
     */
    public SSVideoLocalVideoBean cursorToBean(Cursor cursor){
        SSVideoLocalVideoBean ssVideoLocalVideoBean = new SSVideoLocalVideoBean();
        ssVideoLocalVideoBean.setSeriesId(cursor.getString(cursor.getColumnIndex(LocalVideoTable.COLUMN_SERIES_ID)));
        ssVideoLocalVideoBean.setVideoId(cursor.getString(cursor.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_ID)));
        ssVideoLocalVideoBean.setVideoName(cursor.getString(cursor.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_NAME)));
        ssVideoLocalVideoBean.setSpeaker(cursor.getString(cursor.getColumnIndex(LocalVideoTable.COLUMN_SPEAKER)));
        ssVideoLocalVideoBean.setCateId(cursor.getString(cursor.getColumnIndex(LocalVideoTable.COLUMN_CATEGORY_ID)));
        ssVideoLocalVideoBean.setCoverName(cursor.getString(cursor.getColumnIndex(LocalVideoTable.COLUMN_COVER_NAME)));
        ssVideoLocalVideoBean.setFileName(cursor.getString(cursor.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_FILE_NAME)));
        ssVideoLocalVideoBean.setLocalPath(cursor.getString(cursor.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_LOCAL_PATH)));
        ssVideoLocalVideoBean.setFileLength(cursor.getInt(cursor.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_FILE_LENGTH)));
        ssVideoLocalVideoBean.setDownloadStatus(cursor.getInt(cursor.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS)));
        ssVideoLocalVideoBean.setDownloadProgress(cursor.getInt(cursor.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_PROGRESS)));
        ssVideoLocalVideoBean.setRemoteCoverUrl(cursor.getString(cursor.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_REMOTE_COVER_URL)));
        ssVideoLocalVideoBean.setRemoteFileUrl(cursor.getString(cursor.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_REMOTE_FILE_URL)));
        ssVideoLocalVideoBean.setAbstracts(cursor.getString(cursor.getColumnIndex(LocalVideoTable.COLUMN_VIDEO_ABSTRACT)));
        ssVideoLocalVideoBean.setModuleId(cursor.getInt(cursor.getColumnIndex(LocalVideoTable.COLUMN_MODULE_ID)));
        return ssVideoLocalVideoBean;
    }

    /**
     * Returns the first matching row, or null when none matches. If several rows share an ID,
     * which one comes first is not fixed, because no ordering is given.
     */
    public SSVideoLocalVideoBean getByVideoId(String videoId){
        String where = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        Cursor cursor = database.query(LocalVideoTable.TABLE_NAME,
                null,
                where,
                new String[]{videoId},
                null,
                null,
                null);
        SSVideoLocalVideoBean ssVideoLocalVideoBean = null;
        if(cursor != null){
            if(cursor.moveToFirst()){
                ssVideoLocalVideoBean = cursorToBean(cursor);
            }
            cursor.close();
        }
        return ssVideoLocalVideoBean;
    }

    /**
     * Fetches all matching rows with full columns but only tests whether their count is above
     * zero.
     */
    public boolean existsByVideoId(String videoId){
        String where = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        Cursor cursor = database.query(LocalVideoTable.TABLE_NAME,
                null,
                where,
                new String[]{videoId},
                null,
                null,
                null);
        int count = 0;
        if(cursor != null){
            count = cursor.getCount();
        }
        cursor.close();
        return count > 0;
    }

    /**
     * Collects every row in the given category; a category with no rows gives an empty list.
     */
    public LinkedList<SSVideoLocalVideoBean> getByCateId(String cateId) throws java.sql.SQLException{
        String where = LocalVideoTable.COLUMN_CATEGORY_ID + " = ?";
        Cursor cursor = database.query(LocalVideoTable.TABLE_NAME,
                null,where,new String[]{cateId},null,null,null
        );
            LinkedList<SSVideoLocalVideoBean> linkedList = new LinkedList<>();
            while(cursor.moveToNext()){
                linkedList.add(cursorToBean(cursor));
            }
            cursor.close();
            return linkedList;
    }

    /**
     * Selects rows of the module whose status is above zero. After resetInterruptedDownloads, a
     * row that had status 1 has status 2 and still matches here.
     */
    public LinkedList<SSVideoLocalVideoBean> getFinishedByModuleId(int moduleId){
        String where = LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS + " > 0 and " + LocalVideoTable.COLUMN_MODULE_ID + " = ?";
        Cursor cursor = database.query(
                LocalVideoTable.TABLE_NAME,
                null,
                where,
                new String[]{String.valueOf(moduleId)},
                null,
                null,
                null
        );
        LinkedList<SSVideoLocalVideoBean> linkedList = new LinkedList<>();
        while(cursor.moveToNext()){
            linkedList.add(cursorToBean(cursor));
        }
        cursor.close();
        return linkedList;
    }

    /**
     * Only status exactly 0 counts here. Together with getFinishedByModuleId, this splits the
     * non-negative statuses: 0 in this list, anything higher in the other.
     */
    public LinkedList<SSVideoLocalVideoBean> getUnfinishedByModuleId(int moduleId){
        String where = LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS + " = 0 and " + LocalVideoTable.COLUMN_MODULE_ID + " = ?";
        Cursor cursor = database.query(
                LocalVideoTable.TABLE_NAME,
                null,
                where,
                new String[]{String.valueOf(moduleId)},
                null,
                null,
                null
        );
        LinkedList<SSVideoLocalVideoBean> linkedList = new LinkedList<>();
        while(cursor.moveToNext()){
            linkedList.add(cursorToBean(cursor));
        }
        cursor.close();
        return linkedList;
    }

    /**
     * The name must match exactly; with SQLite's default binary collation the comparison is
     * case-sensitive. Returns the first match, or null.
     */
    public SSVideoLocalVideoBean getByVideoName(String videoName) throws java.sql.SQLException{
        String where = LocalVideoTable.COLUMN_VIDEO_NAME + " = ?";
        Cursor cursor = database.query(LocalVideoTable.TABLE_NAME, null, where, new String[]{videoName}, null, null, null);
        SSVideoLocalVideoBean ssVideoLocalVideoBean = null;
        if(cursor != null){
            if(cursor.moveToFirst()){
                ssVideoLocalVideoBean = cursorToBean(cursor);
            }
            cursor.close();
        }
        return ssVideoLocalVideoBean;
    }

    /**
     * Exact match on the stored file name. Returns the first row found, or null when none matches
     * or no cursor comes back.
     */
    public SSVideoLocalVideoBean getByFileName(String fileName){
        String where = LocalVideoTable.COLUMN_VIDEO_FILE_NAME + " = ?";
        Cursor cursor = database.query(LocalVideoTable.TABLE_NAME,null,where,new String[]{fileName},null,null,null);
        SSVideoLocalVideoBean ssVideoLocalVideoBean = null;
        if(cursor != null){
            if(cursor.moveToFirst()){
                ssVideoLocalVideoBean = cursorToBean(cursor);
            }
            cursor.close();
        }
        return ssVideoLocalVideoBean;
    }

    /**
     * Projects only the video ID column, so the single fetched row stays small. If the cursor is
     * null the result stays false, and the table is then reported as not empty.
     */
    public boolean isEmpty(){
        boolean isEmpty = false;
        // "limit 1" is appended to the table name so at most one row is fetched
        Cursor cursor = database.query(LocalVideoTable.TABLE_NAME+" limit 1",new String[]{LocalVideoTable.COLUMN_VIDEO_ID},null,null,null,null,null);
        if(cursor != null){
            isEmpty = cursor.getCount() <= 0;
            cursor.close();
        }
        return isEmpty;
    }

    /**
     * Inverse of existsByVideoId, fetching only three columns since just the count is used. A null
     * cursor leaves the result false, which reports the ID as present.
     */
    public boolean isAbsentByVideoId(String videoId){
        boolean isAbentByVideoId = false;
        String where = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        Cursor cursor = database.query(LocalVideoTable.TABLE_NAME,
                new String[]{LocalVideoTable.COLUMN_VIDEO_ID,LocalVideoTable.COLUMN_VIDEO_NAME,LocalVideoTable.COLUMN_SPEAKER},
                where,new String[]{videoId},null,null,null
        );
        if(cursor != null){
            isAbentByVideoId = cursor.getCount() <= 0;
            cursor.close();
        }
        return isAbentByVideoId;
    }

    /**
     * Uses the bean's own video ID as the key, so the row the bean names is updated in place and
     * its ID column is rewritten with the same value.
     */
    public synchronized boolean updateBean(SSVideoLocalVideoBean bean){
        return updateByVideoId(bean.getVideoId(),bean);
    }

    /**
     * Changes only the status column of rows with the given ID. Returns false when no row has that
     * ID.
     */
    public synchronized boolean updateDownloadStatus(String videoId, int status){
        String where = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        ContentValues contentValues = new ContentValues();
        contentValues.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS,status);
        int rows = database.update(LocalVideoTable.TABLE_NAME,
                contentValues,
                where,
                new String[]{videoId});
        return rows > 0;
    }

    /**
     * Writes only the file length column of rows with the given ID, leaving status and progress
     * untouched.
     */
    public synchronized boolean updateFileLength(String videoId, int fileLength){
        String where = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        ContentValues contentValues = new ContentValues();
        contentValues.put(LocalVideoTable.COLUMN_VIDEO_FILE_LENGTH, fileLength);
        int rows = database.update(LocalVideoTable.TABLE_NAME,
                contentValues,
                where,
                new String[]{videoId});
        return rows > 0;
    }

    /**
     * The key and the bean's ID can differ. The row found by videoId receives the bean's non-null
     * fields, including a different video ID if the bean carries one.
     */
    public synchronized boolean updateByVideoId(String videoId, SSVideoLocalVideoBean bean){
        String where = LocalVideoTable.COLUMN_VIDEO_ID + " = ?";
        ContentValues contentValues = toContentValues(bean);
        int rows = database.update(LocalVideoTable.TABLE_NAME,
                contentValues,
                where,
                new String[]{videoId});
        return rows>0;
    }

    /**
     * Every row with this remote file URL receives the same values. Several rows sharing one URL
     * would therefore all take the bean's video ID and other non-null fields.
     */
    public synchronized boolean updateByRemoteFileUrl(String remoteFileUrl, SSVideoLocalVideoBean bean){
        String where = LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_REMOTE_FILE_URL + " = ?";
        ContentValues contentValues = toContentValues(bean);
        int rows = database.update(LocalVideoTable.TABLE_NAME,
                contentValues,
                where,
                new String[]{remoteFileUrl});
        return rows>0;
    }

    // Moves every row with download status 1 to status 2
    public synchronized boolean resetInterruptedDownloads(){
        // The status is a literal in the clause, so no where arguments are passed. The result is
        // true if any row changed.
        String where = LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS + " = 1";
        ContentValues contentValues = new ContentValues();
        contentValues.put(LocalVideoTable.COLUMN_VIDEO_DOWNLOAD_STATUS, 2);
        int rows = database.update(LocalVideoTable.TABLE_NAME,
                contentValues,
                where,
                null);
        return rows>0;
    }

    /**
     * Closes the handle and then the helper, and only while the handle is still open. Any
     * exception is printed rather than thrown.
     */
    private void closeDatabase(){
        if(database.isOpen()){
            try{
                database.close();
                dbHelper.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
