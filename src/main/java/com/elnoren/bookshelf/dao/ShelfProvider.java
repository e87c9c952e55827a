/*
 * Content provider for shelf entries, with four URI patterns. The "simple" patterns read and write
 * t_shelf alone. The "books" patterns join t_shelf with t_books on _id and always return
 * SqliteShelfDao.BOOK_INFO_COLS. Inserts, deletes and updates accept only simple URIs, so the
 * joined URIs are query-only. Single-item URIs carry the shelf _id as the last path segment, which
 * each method escapes into or binds to its where clause alongside any caller selection.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.BaseContentProvider;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.util.AppConstants;

public class ShelfProvider extends BaseContentProvider {

    private static final String AUTHORITY = AppConstants.PROVIDER_AUTHORITY;

    private static final int CODE_SHELF_SIMPLE_BOOKS = 1;

    private static final int CODE_SHELF_SIMPLE_BOOK = 2;

    private static final int CODE_SHELF_BOOKS = 3;

    private static final int CODE_SHELF_BOOK = 4;

    public static final Uri SIMPLE_BOOKS_URI = Uri.parse("content://"
            + AUTHORITY + "/shelf/simple/books");

    /**
     * The trailing slash lets callers append an id directly, as in SIMPLE_BOOK_URI + ssid.
     */
    public static final Uri SIMPLE_BOOK_URI = Uri.parse("content://"
            + AUTHORITY + "/shelf/simple/book/");

    public static final Uri BOOKS_URI = Uri.parse("content://" + AUTHORITY
            + "/shelf/books");

    public static final Uri BOOK_URI = Uri.parse("content://" + AUTHORITY
            + "/shelf/book/");

    @Override
    public void initUriMatcher() {
        UriMatcher matcher = getUriMatcher();
        matcher.addURI(AUTHORITY, "shelf/simple/books", CODE_SHELF_SIMPLE_BOOKS);
        matcher.addURI(AUTHORITY, "shelf/simple/book/*", CODE_SHELF_SIMPLE_BOOK);
        matcher.addURI(AUTHORITY, "shelf/books", CODE_SHELF_BOOKS);
        matcher.addURI(AUTHORITY, "shelf/book/*", CODE_SHELF_BOOK);
    }

    @Override
    public Cursor query(int code, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Joined queries ignore the caller's projection; the caller's selection is appended after
        // the join condition, and its arguments bind to its own placeholders.
        if (code == CODE_SHELF_BOOKS) {
            String where = "t_shelf._id=t_books._id";
            if (selection != null) {
                where += " and " + selection;
            }
            Cursor cursor = getDatabase().query(
                    "t_shelf,t_books",
                    SqliteShelfDao.BOOK_INFO_COLS, where, selectionArgs,
                    null, null,
                    sortOrder == null ?  "orderBy desc" : sortOrder);
            return cursor;
        } else if (code == CODE_SHELF_BOOK) {
            String where = "t_shelf._id=t_books._id";
            String ssid = uri.getLastPathSegment();
            where += " and t_shelf._id=" + DatabaseUtils.sqlEscapeString(ssid);
            if (selection != null) {
                where += " and (" + selection + ")";
            }
            Cursor cursor = getDatabase().query(
                    "t_shelf,t_books",
                    SqliteShelfDao.BOOK_INFO_COLS, where, selectionArgs,
                    null, null, null);
            return cursor;
        } else if (code == CODE_SHELF_SIMPLE_BOOKS) {
            return getDatabase().query("t_shelf", projection, selection,
                    selectionArgs, null, null, sortOrder ==  null ? "orderBy desc" : sortOrder);
        } else if (code == CODE_SHELF_SIMPLE_BOOK) {
            // Gives "_id = 'x'" for a last segment x.
            String where = String.format("%s = %s", "_id",
                    DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
            // TextUtils.isEmpty treats an empty selection like null here, whereas the joined
            // branches test only for null.
            if (!TextUtils.isEmpty(selection)) {
                where += " and (" + selection + ")";
            }
            return getDatabase().query("t_shelf", projection, where,
                    selectionArgs, null, null, null);
        } else {
            throw new IllegalArgumentException("Uri IllegalArgument:"
                    + uri);
        }
    }

    @Override
    public Uri insert(int code, Uri uri, ContentValues values) {
        if (code == CODE_SHELF_SIMPLE_BOOKS) {
            // The "_id" null-column hack lets an empty ContentValues insert a row instead of
            // failing.
            long id = getDatabase().insertOrThrow("t_shelf",
                    "_id", values);
            // The returned Uri uses the row id that insertOrThrow reports for the new row.
            return Uri.withAppendedPath(SIMPLE_BOOK_URI, "/" + id);
        } else {
            throw new IllegalArgumentException("Uri IllegalArgument:"
                    + uri);
        }
    }

    @Override
    public int delete(int code, Uri uri, String selection, String[] selectionArgs) {
        int deleteCount = 0;
        switch (code) {
            case CODE_SHELF_SIMPLE_BOOKS:
                deleteCount = getDatabase().delete("t_shelf",
                        selection, selectionArgs);
                break;
            case CODE_SHELF_SIMPLE_BOOK:
                // The id is bound as an argument and the caller's selection is ignored, so only
                // the row with that _id can be deleted.
                deleteCount = getDatabase().delete("t_shelf",
                        "_id=?",
                        new String[] { uri.getLastPathSegment() });
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:"
                        + uri);
        }
        return deleteCount;
    }

    @Override
    public int update(int code, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (code) {
            case CODE_SHELF_SIMPLE_BOOKS:
                // A null selection updates every row in t_shelf.
                int updateCount = getDatabase().update("t_shelf",
                        values, selection, selectionArgs);
                return updateCount;
            case CODE_SHELF_SIMPLE_BOOK:
                // The id is an escaped literal rather than a placeholder, so selectionArgs bind
                // only to placeholders in the caller's selection, which is placed in front.
                String where = "_id="
                        + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                if (selection != null) {
                    where = selection + " and " + where;
                }
                updateCount = getDatabase().update("t_shelf", values,
                        where, selectionArgs);
                return updateCount;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:"
                        + uri);
        }
    }
}
