/*
 * Maintains the recently read list as a singleton DAO over RecentsProvider URIs, mapping the
 * provider's joined rows into Book objects with a shared mapper. insertBook requires the book to
 * exist through the injected BookDao. It then either inserts a recents row with equal insert and
 * update times, or refreshes updateTime on the existing row. The provider orders results by
 * updateTime, newest first. getBooksOrdered trims that list for display by dropping fromType 1
 * entries and keeping at most eight.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.BookListDao;
import com.elnoren.document.Book;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

@Singleton
public class RecentBookDaoImpl extends BaseDao implements BookListDao {

    private static final String TAG = "f";

    /**
     * The mapper is static and shared, so the column indices it resolves from the first cursor it
     * sees are reused for every later cursor; every cursor passed to it must have the same column
     * layout.
     */
    public static final RowMapper<Book> bookMapper = new AbstractRowMapper<Book>() {

        private int idIndex = Integer.MAX_VALUE;

        private int typeIndex;

        private int pathIndex;

        private int titleIndex;

        private int authorIndex;

        private int pageNumIndex;

        private int pageNoIndex;

        private int fromTypeIndex;

        private int extInfoIndex;

        @Override
        public Book mapRow(Cursor cursor) throws SQLiteException {
            return toBook(cursor);
        }

        public Book toBook(Cursor cursor) throws SQLiteException {
            // Integer.MAX_VALUE marks indices as not yet resolved; after the first row the name
            // lookups are skipped.
            if (idIndex == Integer.MAX_VALUE) {
                idIndex = cursor.getColumnIndex("_id");
                typeIndex = cursor.getColumnIndex("bookType");
                pathIndex = cursor.getColumnIndex("bookPath");
                titleIndex = cursor.getColumnIndex("title");
                authorIndex = cursor.getColumnIndex("author");
                pageNumIndex = cursor.getColumnIndex("pageNum");
                pageNoIndex = cursor.getColumnIndex("pageNo");
                fromTypeIndex = cursor.getColumnIndex("fromType");
                extInfoIndex = cursor.getColumnIndex("extInfo");
            }
            Book book = new Book();
            // ssid is read from the _id column, which the provider's join selects as t_books._id.
            book.ssid = cursor.getString(idIndex);
            book.bookType = cursor.getInt(typeIndex);
            book.bookPath = cursor.getString(pathIndex);
            book.title = cursor.getString(titleIndex);
            book.author = cursor.getString(authorIndex);
            book.pageNum = cursor.getInt(pageNumIndex);
            book.pageNo = cursor.getInt(pageNoIndex);
            book.fromType = cursor.getInt(fromTypeIndex);
            book.extInfo = cursor.getString(extInfoIndex);
            return book;
        }
    };

    @Inject
    protected ContentResolver contentResolver;

    @Inject
    BookDao bookDao;


    @Override
    public boolean hasBooks() {
        // Any exception, including a failing provider, is reported as having no books.
        try {
            // Returns true only when at least one row exists behind RECENTS_URI.
            Cursor cursor = contentResolver.query(RecentsProvider.RECENTS_URI, null, null, null, null);
            if (cursor == null) {
                return false;
            }
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public boolean deleteBookById(String ssid) {
        try {
            // The ssid goes into both the path and the selection; the result is true even when no
            // row matched, and false only when the call throws.
            contentResolver.delete(
                    Uri.withAppendedPath(RecentsProvider.RECENTS_URI, "" + ssid),
                    "ssid=?", new String[]{"" + ssid});
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean insertBook(Book book) {
        Log.v(TAG, "----insertOrUpdate----");
        // This check sits outside the try, so a book missing from the main table throws
        // IllegalArgumentException to the caller instead of returning false.
        if (!bookDao.exist(book.ssid)) {
            Log.v(TAG, "------!bookDao.exist(book--");
            throw new IllegalArgumentException("No such book! (ssid="
                    + book.ssid + ")");
        }

        try {
            Log.v(TAG, "-----BOOK_SIMPLE_INFO_MAPPER---");
            // getBookById returns null on any exception, so a failed lookup also takes the insert
            // branch.
            Book selectBook = getBookById(book.getSsid(), bookMapper);

            if (selectBook == null) {

                Log.v(TAG, "-----*当增加一本新书的时候,将updateTime设置成InsertTime的值*--");
                book.setInsertTime(System.currentTimeMillis());
                book.setUpdateTime(book.getInsertTime());
                contentResolver.insert(RecentsProvider.RECENTS_URI,
                        toContentValues(book));
            } else {
                //当本地书架和最近列表都存在这本书的时候 把updateTime更新成当insert的时间
                Log.v(TAG, "----(selectBook!!=null)---");
                // The update writes every value from toContentValues, including the insertTime
                // carried by the passed book, matched by ssid.
                book.setUpdateTime(System.currentTimeMillis());
                contentResolver.update(RecentsProvider.RECENTS_URI, toContentValues(book),
                        "ssid=?", new String[]{"" + book.ssid});
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    @Override
    public List<Book> getAllBooks(RowMapper<Book> mapper) {
        // The provider sorts this URI by t_recent.updateTime descending.
        Cursor cursor = contentResolver.query(RecentsProvider.RECENTS_URI, null, null, null, null);
        return query(cursor, mapper);
    }


    @Override
    public List<Book> getBooksByType(int completed, RowMapper<Book> mapper) {
        // The completed value becomes the last path segment, which the provider parses as a row
        // limit: completed 5 gives .../recents/top/5 and "limit 5".
        return query(
                contentResolver.query(Uri.withAppendedPath(
                        RecentsProvider.RECENTS_TOP_URI, "" + completed),
                        null, null, null, null), mapper);
    }


    @Override
    public Book getBookById(String ssid, RowMapper<Book> mapper) {
        try {
            // Any exception from the query or mapping is turned into null, the same result as no
            // matching row.
            return (get(contentResolver.query(
                    Uri.withAppendedPath(RecentsProvider.RECENTS_URI, "" + ssid),
                    null, "ssid=?",
                    new String[]{"" + ssid}, null), mapper));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean updateBookFlag(String ssid, int flag) {
        return false;
    }

    /**
     * Only t_recent columns are written; title, path, author and page count come from t_books
     * through the provider's join.
     */
    private ContentValues toContentValues(Book book) {
        ContentValues values = new ContentValues();
        values.put("ssid", book.getSsid());
        values.put("pageType", book.pageType);
        values.put("pageNo", book.pageNo);
        values.put("fromType", book.fromType);
        values.put("extInfo", book.extInfo);
        values.put("insertTime", book.insertTime);
        values.put("updateTime", book.updateTime);
        return values;
    }


    @Override
    public List<Book> getBooksOrdered(RowMapper<Book> bookMapper) {
        List<Book> list = getAllBooks(bookMapper);
        if (list.size() == 0) {
            return list;
        }
        // Removing an element shifts the next one into slot i, so i is stepped back to examine it:
        // for [A(1), B(1), C(0)], A is removed, i returns to 0 and B is checked next.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).fromType == 1) {
                list.remove(list.get(i));
                i--;
            }
        }
        // subList returns a view of the first eight books, in the provider's newest-first order.
        return list.size() > 8 ? list.subList(0, 8) : list;
    }

}
