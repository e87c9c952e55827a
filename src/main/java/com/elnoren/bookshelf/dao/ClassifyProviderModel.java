/*
 * Serves the t_classifys table through content URIs. There are three patterns: the collection, a
 * single uuid, and a name-to-uuid lookup. The public URI constants let callers build those paths.
 * Query supports all three codes, insert and update only the collection, and delete the collection
 * or a single uuid. Any other code throws IllegalArgumentException.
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

public class ClassifyProviderModel extends BaseContentProvider {
	private static final int CODE_CLASSIFYS = 1;
	private static final int CODE_CLASSIFY = 2;
	private static final int CODE_CLASSIFY_QUERY_ID = 3;
	private static final String AUTHORITY = AppConstants.AUTHORITY;

	public static final Uri CLASSIFYS_URI = Uri.parse("content://" + AUTHORITY
			+ "/classifys");

	/**
	 * The trailing slash is kept. insert appends "/" plus the uuid to this URI to form the
	 * returned row URI.
	 */
	public static final Uri CLASSIFY_URI = Uri.parse("content://" + AUTHORITY
			+ "/classify/");
	public static final Uri CLASSIFY_QUERY_ID_URI = Uri.parse("content://"
			+ AUTHORITY + "/classify/queryID");

	@Override
	public void registerUris() {
		UriMatcher matcher = getUriMatcher();
		matcher.addURI(AUTHORITY, "classifys", CODE_CLASSIFYS);
		matcher.addURI(AUTHORITY, "classify/queryID", CODE_CLASSIFY_QUERY_ID);
		matcher.addURI(AUTHORITY, "classify/*", CODE_CLASSIFY);
	}

	@Override
	public Cursor query(int uriMatch, Uri uri, String[] projection,
						String selection, String[] selectionArgs, String sortOrder) {

		switch (uriMatch) {
			case CODE_CLASSIFYS: {
				return getDatabase().query("t_classifys",
						projection, selection, selectionArgs, null, null,
						sortOrder != null ? sortOrder : "insertTime");
			}
			case CODE_CLASSIFY: {
				String tmpSelection = "uuid=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
				if (!TextUtils.isEmpty(selection)) {
					// The caller selection is appended without parentheses, so "uuid='u1' and a or
					// b" binds as "(uuid='u1' and a) or b".
					tmpSelection += " and " + selection;
				}
				return getDatabase().query("t_classifys",
						projection, tmpSelection, selectionArgs, null, null, null);
			}
			case CODE_CLASSIFY_QUERY_ID: {
				// projection and selection are ignored. selectionArgs must hold exactly one value,
				// the name to look up, and at most one uuid comes back because of the unique index
				// on name.
				Cursor cursor = getDatabase().rawQuery(
						"select uuid from t_classifys where name=?",
						selectionArgs);
				return cursor;
			}
		}

		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public Uri insert(int uriMatch, Uri uri, ContentValues values) {
		if (uriMatch == CODE_CLASSIFYS) {
			// _id and orderBy are always overwritten with "0". The caller must supply uuid in
			// values, since it becomes the key of the returned URI; without it the URI ends in
			// "null".
			values.put("_id", "0");
			values.put("orderBy", "0");
			// "uuid" is passed as the nullColumnHack.
			getDatabase().insertOrThrow("t_classifys",
					"uuid", values);
			return Uri.withAppendedPath(CLASSIFY_URI,
					"/" + values.get("uuid"));
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public int delete(int uriMatch, Uri uri, String selection,
						 String[] selectionArgs) {
		switch (uriMatch) {
			case CODE_CLASSIFYS:
				return getDatabase().delete("t_classifys",
						selection, selectionArgs);
			case CODE_CLASSIFY:
				return getDatabase().delete("t_classifys",
						"uuid=?", new String[] { uri.getLastPathSegment() });
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}

	@Override
	public int update(int uriMatch, Uri uri, ContentValues values,
						 String selection, String[] selectionArgs) {
		if (uriMatch == CODE_CLASSIFYS) {
			return getDatabase().update("t_classifys", values, selection,
					selectionArgs);
		}
		throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
	}
}
