/*
 * Dispatches each ContentProvider call to the first part whose UriMatcher matches the URI, passing
 * along the match code. A URI that no part claims makes the call throw IllegalArgumentException.
 * onCreate fills the part list once through the subclass and attaches each part, which makes it
 * register its URIs. All parts reach one shared database through getDatabase, which opens it on
 * first use.
 */
package com.elnoren.core.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A ContentProvider made of parts (BaseContentProvider): each call goes to the first part whose
 * UriMatcher matches the URI. The database is opened on first use.
 */
public abstract class BaseProviderMgr extends ContentProvider {

    /**
     * Order decides routing: when two parts match the same URI, the earlier one in the list gets
     * every call for it.
     */
    private final List<BaseContentProvider> providers = new ArrayList<BaseContentProvider>();

    private SQLiteDatabase database;

    protected abstract SQLiteDatabase createDatabase() throws SQLiteException;

    protected abstract void addProviderModel(List<BaseContentProvider> list);

    @Override
    public boolean onCreate() {
        // No database is opened here; the first getDatabase call from a part creates it.
        addProviderModel(providers);
        for (BaseContentProvider provider : providers) {
            provider.attach(this);
        }
        return true;
    }

    /**
     * Synchronized because provider calls can arrive on several threads; without it, two first
     * calls could each create a database. If createDatabase throws, the field stays null and the
     * next call tries again.
     */
    synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = createDatabase();
        }
        return database;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        for (BaseContentProvider provider : providers) {
            int code = provider.getUriMatcher().match(uri);
            // NO_MATCH (-1) means this part does not serve the URI, so the loop goes on to the
            // next part.
            if (code != UriMatcher.NO_MATCH) {
                return provider.query(code, uri, projection, selection, selectionArgs, sortOrder);
            }
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        for (BaseContentProvider provider : providers) {
            int code = provider.getUriMatcher().match(uri);
            if (code != UriMatcher.NO_MATCH) {
                return provider.insert(code, uri, values);
            }
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        for (BaseContentProvider provider : providers) {
            int code = provider.getUriMatcher().match(uri);
            if (code != UriMatcher.NO_MATCH) {
                return provider.delete(code, uri, selection, selectionArgs);
            }
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        for (BaseContentProvider provider : providers) {
            int code = provider.getUriMatcher().match(uri);
            if (code != UriMatcher.NO_MATCH) {
                return provider.update(code, uri, values, selection, selectionArgs);
            }
        }
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }
}
