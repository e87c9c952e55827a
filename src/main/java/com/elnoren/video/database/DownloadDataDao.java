/*
 * Keeps per-thread download progress in the download_data table, with one row for each video_id
 * and thread_id pair. Each row holds that thread's position and the file's total length. A
 * download is recorded with insertThreads, advanced with updateThreadPos and removed with
 * deleteThreads. The read methods rebuild the thread map, the summed position and the total from
 * those rows. Writes are synchronized on the single instance; reads are not.
 */
package com.elnoren.video.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadDataDao {
    private static DownloadDataDao instance;
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    public static synchronized DownloadDataDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDataDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The database handle is fetched, and the helper's createSearchHistoryTable call runs, only
     * once, when the singleton is first built.
     */
    private DownloadDataDao(Context context) {
        helper = new DatabaseHelper(context);
        try {
            database = helper.getDatabase();
            helper.createSearchHistoryTable(database);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询下载进度
     */
    @SuppressWarnings("deprecation")
    public Map<Integer, Integer> getThreadProgress(String _strUrl) {
        Cursor cursor = database.rawQuery("select thread_id, thread_pos from download_data " +
                        "where video_id=?",
                new String[]{_strUrl});
        Map<Integer, Integer> data = new HashMap<>();
        while (cursor.moveToNext()) {
            // Keys are thread_id and values are thread_pos. If two rows share a thread id, the
            // later row overwrites the earlier one.
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return data;
    }

    /**
     * 累加下载进度
     */
    @SuppressWarnings("deprecation")
    public int getThreadPosSum(String _strUrl) {
        Cursor cursor = database.rawQuery("select thread_pos from download_data where video_id=?",
                new String[]{_strUrl});
        // Starting at -1 only when no row exists separates "not recorded" from a real sum: rows at
        // 100 and 250 give 350, while no rows give -1.
        int sum = cursor.getCount() > 0 ? 0 : -1;
        while (cursor.moveToNext()) {
            sum += cursor.getInt(0);
        }
        cursor.close();
        return sum;
    }

    /**
     * 获取下载文件总长
     */
    @SuppressWarnings("deprecation")
    public int getThreadTotal(String _strUrl) {
        Cursor cursor = database.rawQuery("select thread_total from download_data where video_id=?",
                new String[]{_strUrl});
        int nTotal = -1;
        // insertThreads writes the same total into every row of a download, so reading the first
        // row is enough.
        if (cursor.moveToFirst()) {
            nTotal = cursor.getInt(0);
        }
        cursor.close();
        return nTotal;
    }

    /**
     * 新增下载信息
     */
    public synchronized void insertThreads(String _strUrl, Map<Integer, Integer> _map, int _nTotal) {
        // All rows go into one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every insert back.
        database.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : _map.entrySet()) {
                database.execSQL("insert into download_data(video_id, thread_id, thread_pos, " +
                                "thread_total) values(?,?,?,?)",
                        new Object[]{_strUrl, entry.getKey(), entry.getValue(), _nTotal});
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 更新下载进度
     */
    public synchronized void updateThreadPos(String _strUrl, int _nThreadId, int _nPos) {
        // If no row matches the video and thread, nothing changes and no error is raised.
        database.execSQL("update download_data set thread_pos=? where video_id=? and thread_id=?",
                new Object[]{_nPos, _strUrl, _nThreadId});
    }

    /**
     * 删除下载数据
     */
    public synchronized void deleteThreads(String _strUrl) {
        database.execSQL("delete from download_data where video_id=?", new Object[]{_strUrl});
    }

    /**
     * 获取video id集合
     */
    public ArrayList<String> getVideoIds() {
        Cursor c = database.rawQuery("select video_id from download_data", null);
        ArrayList<String> arrIds = new ArrayList<>();
        while (c.moveToNext()) {
            // Adds one entry per row, so a video stored with three thread rows appears three
            // times.
            arrIds.add(c.getString(c.getColumnIndex("video_id")));
        }
        c.close();
        return arrIds;
    }
}
