package com.elnoren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.bookshelf.dao.WidgetNotifyingShelfDao;
import com.elnoren.document.Book;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.reader.open.OpenBookActivity;
import com.elnoren.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21: a book:// link is handed to the path-server lookup with what it needs to open the reader. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private OpenBookActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(context, OpenBookActivity.class);
        return Robolectric.buildActivity(OpenBookActivity.class, intent).setup().get();
    }

    @Test
    public void bookLinkStartsThePathLookup() {
        String link = "book://127.0.0.1:9/path?ssid=10086&usestyle=2";
        OpenBookActivity activity = open(link);
        Intent lookup = shadowOf(activity).getNextStartedActivity();
        assertEquals(PathRequestActivity.class.getName(), lookup.getComponent().getClassName());
        assertEquals(link, lookup.getStringExtra("bookProtocal"));
        assertEquals(AppConstants.OPEN_READER_ACTION, lookup.getStringExtra("readerAction"));
        assertEquals(activity.uniqueId, lookup.getStringExtra("uniqueId"));
    }

    @Test
    public void linkWithoutSsidOrOfShelvedBookOpensNothing() {
        assertNull(shadowOf(open("book://127.0.0.1:9/path?usestyle=2")).getNextStartedActivity());

        Book book = new Book();
        book.ssid = "10010";
        book.title = "Shelved";
        new WidgetNotifyingShelfDao(context).insert(book);
        assertNull(shadowOf(open("book://127.0.0.1:9/path?ssid=10010&usestyle=2")).getNextStartedActivity());
    }
}
