package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.elnoren.bookshelf.dao.WidgetNotifyingShelfDao;
import com.elnoren.document.Book;

/**
 * Process-wide link from the shelf to the app around it: the app registers its BookshelfBridge
 * once at start (init); book views report finished and failed downloads here.
 */
public class BookshelfManager {

    private static BookshelfManager instance;

    private Context context;
    private BookshelfBridge bridge;

    private BookshelfManager() {
    }

    public static synchronized BookshelfManager getInstance() {
        if (instance == null) {
            instance = new BookshelfManager();
        }
        return instance;
    }

    public void init(Context context, BookshelfBridge bridge) {
        this.context = context.getApplicationContext();
        this.bridge = bridge;
    }

    /**
     * A book on the shelf finished downloading: the home-screen widget shows it as readable now.
     */
    public void onBookDownloaded(String ssid) {
        if (context != null) {
            context.sendBroadcast(new Intent(WidgetNotifyingShelfDao.ACTION_WIDGET_UPDATE));
        }
    }

    /**
     * A book's download failed; the app decides what to tell the user.
     */
    public void onBookError(Context context, Book book, Throwable error) {
        if (bridge != null) {
            bridge.onBookError(context, book, error);
        }
    }
}
