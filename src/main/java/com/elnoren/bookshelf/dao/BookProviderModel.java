/*
 * Serves rows of the t_books table through content URIs. registerUris maps four path patterns to
 * codes, and query, insert, delete and update each switch on the matched uriMatch code. Single-row
 * URIs filter on _id, bookPath or md5, taken from the URI's last path segment and combined with
 * any caller selection. A code that a method does not handle raises IllegalArgumentException.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.BaseContentProvider;
import com.elnoren.util.AppConstants;

public class BookProviderModel extends BaseContentProvider {
	private static final int CODE_BOOKS = 1;
	private static final int CODE_BOOK = 2;
	private static final int CODE_BOOK_PATH = 3;
	private static final int CODE_BOOK_MD5 = 4;
	private static final String AUTHORITY = AppConstants.AUTHORITY;

	@Override
	public void registerUris() {
		UriMatcher matcher = getUriMatcher();
		matcher.addURI(AUTHORITY, "books", CODE_BOOKS);
		matcher.addURI(AUTHORITY, "book/md5/*", CODE_BOOK_MD5);
        matcher.addURI(AUTHORITY, "book/*", CODE_BOOK);
		matcher.addURI(AUTHORITY, "bookpath/*", CODE_BOOK_PATH);
	}

	@Override
	public Cursor query(int uriMatch, Uri uri, String[] projection,
						String selection, String[] selectionArgs, String sortOrder) {
		switch (uriMatch) {
			case CODE_BOOKS:
				// The collection URI passes the caller's selection, args and sort order straight
				// through. The single-row cases below ignore sortOrder.
				return getDatabase().query("t_books", projection, selection, selectionArgs, null, null, sortOrder);
			case CODE_BOOK: {
				// The segment is escaped as a SQL string literal. The caller selection is wrapped
				// in parentheses so its OR terms cannot escape the id filter. For example, book/7
				// with selection "a=? or b=?" becomes "_id='7' and (a=? or b=?)", and
				// selectionArgs still binds the caller's placeholders.
				String tmpSelection = "_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
				if (!TextUtils.isEmpty(selection)) {
					tmpSelection += " and (" + selection + ")";
				}
				return getDatabase().query("t_books", projection, tmpSelection, selectionArgs, null, null, null);
			}
			case CODE_BOOK_PATH: {
				// Same pattern as the _id case, matching the whole escaped segment against the
				// bookPath column.
				String tmpSelection = "bookPath= " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
				if (!TextUtils.isEmpty(selection)) {
					tmpSelection += " and (" + selection + ")";
				}
				return getDatabase().query("t_books", projection, tmpSelection, selectionArgs, null, null, null);
			}
			case CODE_BOOK_MD5: {
				String tmpSelection = "md5= " + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
				if (!TextUtils.isEmpty(selection)) {
					tmpSelection += " and (" + selection + ")";
				}
				return getDatabase().query("t_books", projection, tmpSelection, selectionArgs, null, null, null);
			}
			default:{
				throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
			}
		}
	}

	@Override
	public Uri insert(int uriMatch, Uri uri, ContentValues values) {
		switch (uriMatch) {
			case CODE_BOOKS: {
				// insertOrThrow raises SQLException on failure instead of returning -1, so the URI
				// below always carries a real row id.
				long id = getDatabase()
						.insertOrThrow("t_books",
								"_id", values);
				return Uri.withAppendedPath(AppConstants.BOOKS_URI,
						"/" + id);
			}
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public int delete(int uriMatch, Uri uri, String selection,
						 String[] selectionArgs) {
		switch (uriMatch) {
			case CODE_BOOKS:
				return getDatabase().delete("t_books", 
						selection, selectionArgs);
			case CODE_BOOK:
				// Here the id is bound as an argument rather than escaped inline, and any caller
				// selection is not applied.
				return getDatabase().delete("t_books", 
						"_id=?", new String[] { uri.getLastPathSegment() });
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public int update(int uriMatch, Uri uri, ContentValues values,
						 String selection, String[] selectionArgs) {
		switch (uriMatch) {
			case CODE_BOOKS:
				return getDatabase().update("t_books", 
						values, selection, selectionArgs);
			case CODE_BOOK: {
				// Unlike query, the caller selection goes in front without parentheses: "x=1" on
				// book/7 gives "x=1 and _id='7'".
				String tmpSelection = "_id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
				if (selection != null) {
					tmpSelection = selection + " and " + tmpSelection;
				}
				return getDatabase().update("t_books", 
						values, tmpSelection, selectionArgs);
			}
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

}
