/*
 * Reads and writes tb_book_sync rows for BookSync objects. A row is identified by the uid, source
 * and key triple, and single-row update, find and delete all match on those three columns. Every
 * method opens a database from its own BookShelfDbHelper and closes it in finally, so each call is
 * a separate open and close. Exceptions are printed and swallowed, so callers see 0, null or a
 * possibly partial list instead of an error.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BookSyncDao {

    private BookShelfDbHelper dbHelper;

    public BookSyncDao(Context context) {
        dbHelper = new BookShelfDbHelper(context);
    }

    /**
     * 插入
     *
     * @return 主键数值
     */
    public long insertBookSync(BookSync bookSync) {
        // A null argument writes nothing and returns 0, the same value as a caught exception.
        // SQLiteDatabase.insert itself reports a failed insert as -1.
        if (bookSync == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("uid", bookSync.getUid());
        values.put("source", bookSync.getSource());
        values.put("operate", bookSync.getOperate());
        values.put("key", bookSync.getKey());
        values.put("content", bookSync.getContent());

        long result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // "uid" is the nullColumnHack, used only if values were ever empty.
            result = db.insert("tb_book_sync", "uid", values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return result;
    }

    /**
     * 更新
     *
     * @return 影响到的记录数
     */
    public long updateBookSync(BookSync bookSync) {
        if (bookSync == null) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put("uid", bookSync.getUid());
        values.put("source", bookSync.getSource());
        values.put("operate", bookSync.getOperate());
        values.put("key", bookSync.getKey());
        values.put("content", bookSync.getContent());

        long result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // The int source becomes a string via + "" because whereArgs are strings. All five
            // columns are rewritten, including the three used to match.
            result = db.update("tb_book_sync", values, "uid = ? AND source = ? AND key = ? ",
                    new String[]{bookSync.getUid(), bookSync.getSource() + "", bookSync.getKey()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return result;
    }

    /**
     * 通过用户uid、书籍来源和键名查询书籍同步数据
     *
     * @param uid    用户id
     * @param source 书籍来源
     * @param key    书籍键名
     */
    public BookSync findBookSync(String uid, int source, String key) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("tb_book_sync", BookSyncColumns.COLUMNS,
                    "uid = ? AND source = ? AND key = ? ", new String[]{uid, source + "", key},
                    null, null, null);
            // The loop returns on its first row, so only the first match is used. No match, or a
            // caught exception, falls through to null.
            while (cursor.moveToNext()) {
                BookSync bookSync = new BookSync();
                // Columns are looked up by name. BookSyncColumns.COLUMNS must include all five
                // names, or getColumnIndex yields -1 and the read fails into the catch.
                bookSync.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                bookSync.setSource(cursor.getInt(cursor.getColumnIndex("source")));
                bookSync.setOperate(cursor.getInt(cursor.getColumnIndex("operate")));
                bookSync.setKey(cursor.getString(cursor.getColumnIndex("key")));
                bookSync.setContent(cursor.getString(cursor.getColumnIndex("content")));
                return bookSync;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return null;
    }

    /**
     * 查询该用户的所有书籍同步数据
     *
     * @param uid 用户id
     */
    public List<BookSync> listBookSyncByUid(String uid) {
        List<BookSync> list = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // A uid with no rows gives an empty list. An exception partway through keeps the rows
            // already added.
            cursor = db.query("tb_book_sync", BookSyncColumns.COLUMNS,
                    "uid = ? ", new String[]{uid},
                    null, null, null);
            while (cursor.moveToNext()) {
                BookSync bookSync = new BookSync();
                bookSync.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                bookSync.setSource(cursor.getInt(cursor.getColumnIndex("source")));
                bookSync.setOperate(cursor.getInt(cursor.getColumnIndex("operate")));
                bookSync.setKey(cursor.getString(cursor.getColumnIndex("key")));
                bookSync.setContent(cursor.getString(cursor.getColumnIndex("content")));

                list.add(bookSync);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return list;
    }

    /**
     * 查询所有用户的所有书籍同步数据
     */
    public List<BookSync> listAllBookSync() {
        List<BookSync> list = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Null selection and args select every row of the table.
            cursor = db.query("tb_book_sync", BookSyncColumns.COLUMNS,
                    null, null, null, null, null);
            while (cursor.moveToNext()) {
                BookSync bookSync = new BookSync();
                bookSync.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                bookSync.setSource(cursor.getInt(cursor.getColumnIndex("source")));
                bookSync.setOperate(cursor.getInt(cursor.getColumnIndex("operate")));
                bookSync.setKey(cursor.getString(cursor.getColumnIndex("key")));
                bookSync.setContent(cursor.getString(cursor.getColumnIndex("content")));

                list.add(bookSync);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return list;
    }

    /**
     * 删除
     *
     * @return 执行SQL的影响行数
     */
    public int deleteBookSync(BookSync bookSync) {
        int result = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // A null bookSync throws inside the try when its getters are called. That exception is
            // caught, so the method returns 0.
            result = db.delete("tb_book_sync", "uid = ? AND source = ? AND key = ? ",
                    new String[]{bookSync.getUid(), bookSync.getSource() + "", bookSync.getKey()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return result;
    }

    /**
     * 根据用户uid删除书籍同步信息
     */
    public int deleteBookSyncByUid(String uid) {
        int result = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // Removes every row for the uid, whatever its source and key, and returns the count.
            result = db.delete("tb_book_sync", "uid = ? ",
                    new String[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return result;
    }

}
