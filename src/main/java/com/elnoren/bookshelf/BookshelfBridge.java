/*
 * Declares the callbacks the bookshelf uses to reach the app that hosts it: who the user is,
 * whether they are logged in, how to bind the account service, how to launch screens or scans, and
 * how to add, open, remove, refresh or sync books. The app passes one implementation to
 * BookshelfManager.init, which keeps it for the life of the process.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.document.Book;
import com.gartetor.task.TaskCallback2;

/**
 * What the bookshelf needs from the app it runs in: the logged-in user and unit, the account
 * service, the app's own screens, and what to do with loaded or failed books.
 */
public interface BookshelfBridge {

    String getUserId(Context context);

    String getSchoolName(Context context);

    String getCookie(Context context);

    int getBookSource(Context context);

    boolean isLoggedIn(Context context);

    boolean isImportEnabled(Context context, int requestCode);

    void switchUser(String accountName);

    void connectService(Context context, ServiceConnection connection);

    void disconnectService(Context context, ServiceConnection connection);

    void onBinderConnected(IBinder service);

    void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void launchIntent(Context context, Intent intent);

    void launchForResult(Context context, Intent intent, int requestCode);

    void startScan(Activity activity, int requestCode);

    void openBook(Context context, String bookUuid);

    void addBook(Context context, String resourceId, String resourceTitle, String resourceType);

    void addShelfBook(Context context, int unitId, String dxNumber, String ssid, String extraInfo);

    void removeBook(Context context, String scanResult);

    void refreshShelf(Context context);

    void syncShelf(Context context);

    void onBookLoaded(Context context, Book book, TaskCallback2 callback);

    /**
     * BookshelfManager.onBookError forwards here only after init has registered a bridge. Before
     * that, the error is dropped.
     */
    void onBookError(Context context, Book book, Throwable error);
}
