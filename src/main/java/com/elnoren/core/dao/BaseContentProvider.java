package com.elnoren.core.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One part of a BaseProviderMgr: it registers the URIs it serves on its own UriMatcher and
 * answers them on the manager's database. The manager hands each call over with the code its URI
 * matched.
 */
public abstract class BaseContentProvider {

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private BaseProviderMgr providerMgr;

    void attach(BaseProviderMgr providerMgr) {
        this.providerMgr = providerMgr;
        registerUris();
    }

    /**
     * Adds this part's URIs to getUriMatcher(). By default it calls initUriMatcher(), the other
     * name a part may register them under.
     */
    public void registerUris() {
        initUriMatcher();
    }

    public void initUriMatcher() {
    }

    public UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    public SQLiteDatabase getDatabase() {
        return providerMgr.getDatabase();
    }

    public abstract Cursor query(int code, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder);

    public abstract Uri insert(int code, Uri uri, ContentValues values);

    public abstract int delete(int code, Uri uri, String selection, String[] selectionArgs);

    public abstract int update(int code, Uri uri, ContentValues values, String selection,
            String[] selectionArgs);
}
