/*
 * Stores and reads video categories in the video_category table through one SQLiteDatabase, which
 * DatabaseHelper opens when getInstance builds the single instance. Writes turn a bean into
 * ContentValues with toContentValues. Reads run a query, map each row with readCategory and close
 * the cursor before returning.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.LinkedList;

public class CategoryDao {
//获取数据库操作类实例
    private static CategoryDao instance;
    private DatabaseHelper helper;
    /**
     * Stays null if opening the database throws, because the constructor only prints that
     * exception.
     */
    private SQLiteDatabase database;

    /**
     * Synchronized so that two threads cannot each build an instance. Keeping the application
     * context avoids holding on to a caller's Activity.
     */
    public static synchronized CategoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryDao(context.getApplicationContext());
        }
        return instance;
    }

    private CategoryDao(Context context) {
        helper = new DatabaseHelper(context);
        try {
            database = helper.getDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new row id, or -1 on failure. If the bean has neither field, the values are
     * empty, and the null-column hack then inserts a row with a NULL category id.
     */
    public synchronized long insertCategory(SSVideoCategoryBean categoryBean) {
        return database.insert(VideoDbContract.CategoryTable.TABLE_NAME,
                VideoDbContract.CategoryTable.COLUMN_CATEGORY_ID,
                toContentValues(categoryBean));
    }

    /**
     * Null fields are left out rather than stored, so a bean with only a name yields a single
     * entry.
     */
    public ContentValues toContentValues(SSVideoCategoryBean categoryBean) {
        ContentValues values = new ContentValues();
        if (categoryBean.getStrCateId() != null)
            values.put(VideoDbContract.CategoryTable.COLUMN_CATEGORY_ID, categoryBean.getStrCateId());
        if (categoryBean.getStrCateName() != null)
            values.put(VideoDbContract.CategoryTable.COLUMN_CATEGORY_NAME, categoryBean.getStrCateName());
        return values;
    }

    public synchronized boolean deleteAllCategories() {
        // A null where clause deletes every row. An already empty table gives false.
        return database.delete(VideoDbContract.CategoryTable.TABLE_NAME, null, null) > 0;
    }

    public synchronized boolean deleteCategory(String categoryId) {
        return database.delete(VideoDbContract.CategoryTable.TABLE_NAME,
                VideoDbContract.CategoryTable.COLUMN_CATEGORY_ID + " = ?",
                new String[]{categoryId}) > 0;
    }

    // 查询所有的分类目录信息
    public LinkedList<SSVideoCategoryBean> getAllCategories() {
        Cursor cursor = database.query(VideoDbContract.CategoryTable.TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);
        // Stays null only when the query returns no cursor. An empty table gives an empty list.
        LinkedList<SSVideoCategoryBean> categories = null;

        if (cursor != null) {
            categories = new LinkedList<>();
            while (cursor.moveToNext()) {
                // addFirst reverses the cursor order: rows read as A, B, C come back as C, B, A.
                categories.addFirst(readCategory(cursor));
            }
            cursor.close();
        }

        return categories;
    }

    /**
     * Needs the cursor to be positioned on a row that includes both category columns. It neither
     * moves nor closes the cursor.
     */
    public SSVideoCategoryBean readCategory(Cursor cursor) {
        SSVideoCategoryBean categoryBean = new SSVideoCategoryBean();
        categoryBean.setStrCateId(cursor.getString(
                cursor.getColumnIndex(VideoDbContract.CategoryTable.COLUMN_CATEGORY_ID))
        );
        categoryBean.setStrCateName(cursor.getString(
                cursor.getColumnIndex(VideoDbContract.CategoryTable.COLUMN_CATEGORY_NAME))
        );
        return categoryBean;
    }

    // 根据分类目录id查询指定的分类名称
    public SSVideoCategoryBean getCategoryById(String _strId) throws
            SQLException {
        SSVideoCategoryBean categoryBean = null;
        Cursor cursor = database.query(
                VideoDbContract.CategoryTable.TABLE_NAME,
                null,
                VideoDbContract.CategoryTable.COLUMN_CATEGORY_ID + " = ?",
                new String[]{_strId},
                null,
                null,
                null);

        if (cursor != null) {
            // Only the first matching row is read. Null means no row matched.
            if (cursor.moveToFirst()) {
                categoryBean = readCategory(cursor);
            }
            cursor.close();
        }

        return categoryBean;
    }


    public LinkedList<SSVideoCategoryBean> getCategoriesByName(String _str) throws SQLException {
        Cursor cursor = database.query(VideoDbContract.CategoryTable.TABLE_NAME,
                null,
                VideoDbContract.CategoryTable.COLUMN_CATEGORY_NAME + " = ?",
                new String[]{_str},
                null,
                null,
                null);
        LinkedList<SSVideoCategoryBean> categories = new LinkedList<>();
        while (cursor.moveToNext()) {
            // Prepending again yields the reverse of the cursor order. When no name matches, the
            // list is empty.
            categories.addFirst(readCategory(cursor));
        }
        cursor.close();
        return categories;
    }
}
