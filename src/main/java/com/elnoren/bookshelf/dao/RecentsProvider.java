/*
 * Content provider for the recents list. It maps three URI patterns to codes. Every query runs a
 * raw SQL join of t_recent with t_books and t_shelf on the book id, so a recents row appears only
 * while its book is in both other tables. Inserts, deletes and updates touch t_recent alone.
 * Queries ignore the caller's projection, selection and sort order and use fixed SQL per code.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.elnoren.core.dao.BaseContentProvider;
import com.elnoren.util.AppConstants;

public class RecentsProvider extends BaseContentProvider {

    private static final String AUTHORITY = AppConstants.PROVIDER_AUTHORITY;

    private static final int CODE_RECENTS = 1;

    private static final int CODE_RECENT = 2;

    public static final int CODE_RECENTS_TOP = 3;

    /**
     * Serves as the collection URI and, with an ssid appended as a segment, as the single-row URI.
     */
    public static final Uri RECENTS_URI = Uri.parse("content://" + AUTHORITY
            + "/recents");

    public static final Uri RECENTS_TOP_URI = Uri.parse("content://"
            + AUTHORITY + "/recents/top");

    /**
     * The comma join is an inner join, and its _id column is t_books._id, which the recents mapper
     * reads as the book's ssid.
     */
    private static final String RECENTS_QUERY =
            "select t_books.bookType,t_books.bookPath,t_books._id,t_books.title,t_books.author,t_books.pageNum,t_recent.pageNo,t_recent.fromType,t_recent.extInfo " +
                    "from t_books,t_recent,t_shelf " +
                    "where t_recent.ssid=t_books._id and t_recent.ssid=t_shelf._id";


    @Override
    public void initUriMatcher() {
        UriMatcher matcher = getUriMatcher();
        matcher.addURI(AUTHORITY, "recents", CODE_RECENTS);
        matcher.addURI(AUTHORITY, "recents/top/*", CODE_RECENTS_TOP);
        matcher.addURI(AUTHORITY, "recents/*", CODE_RECENT);
    }

    @Override
    public Cursor query(int code, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String sql = RECENTS_QUERY;
        Cursor cursor;
        switch (code) {
            case CODE_RECENTS:
                StringBuilder builder = new StringBuilder(sql);
                builder.append(" order by t_recent.updateTime desc ");
                sql = builder.toString();
                cursor = getDatabase().rawQuery(sql, null);
                break;
            case CODE_RECENT:
                // The ssid comes from the last path segment and is quoted as a SQL string literal
                // by sqlEscapeString; the caller's selection arguments are not used.
                sql = RECENTS_QUERY
                        + " and t_recent.ssid="
                        + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
                cursor = getDatabase().rawQuery(sql, null);
                break;
            case CODE_RECENTS_TOP:
                StringBuilder sb = new StringBuilder(sql);
                sb.append(" order by t_recent.updateTime desc ");
                // parseId reads the last segment as a number, e.g. recents/top/8 adds "limit 8"; a
                // non-numeric segment throws NumberFormatException.
                sb.append("limit ").append(ContentUris.parseId(uri));
                cursor = getDatabase().rawQuery(sb.toString(), null);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:"
                        + uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(int code, Uri uri, ContentValues values) {
        switch (code) {
            case CODE_RECENTS:
                // insertOrThrow raises SQLException on a constraint failure instead of returning
                // -1.
                getDatabase().insertOrThrow("t_recent",
                        "title", values);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:"
                        + uri);
        }
        // The returned Uri is built from the ssid in the supplied values, not from the row id the
        // insert returned.
        return Uri.withAppendedPath(RECENTS_URI, "/" + values.get("ssid"));
    }

    @Override
    public int delete(int code, Uri uri, String where, String[] whereArgs) {
        int deleteCount = 0;
        switch (code) {
            case CODE_RECENTS:
                deleteCount = getDatabase().delete("t_recent", where,
                        whereArgs);
                break;
            // Like the collection case, this runs only the caller's where clause; the ssid in the
            // path is not used, so a null where deletes every recents row.
            case CODE_RECENT:
                deleteCount = getDatabase().delete("t_recent", where,
                        whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:"
                        + uri);
        }
        return deleteCount;
    }

    @Override
    public int update(int code, Uri uri, ContentValues values,
                         String where, String[] whereArgs) {
        // Updates are accepted only on the collection URI, with the caller's where clause deciding
        // which rows change.
        switch (code) {
            case CODE_RECENTS:
                int updateCount = getDatabase().update("t_recent", values,
                        where, whereArgs);
                return updateCount;
            default:
                throw new IllegalArgumentException("Uri IllegalArgument:"
                        + uri);
        }
    }
}
