package com.elnoren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnoren.bookshelf.TestBooks;
import com.elnoren.bookshelf.dao.WidgetNotifyingShelfDao;
import com.elnoren.document.Book;
import com.elnoren.http.AbstractServiceConnection;
import com.elnoren.mobile.AppFlags;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.reader.open.OpenBookActivity;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.util.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.Arrays;

/** J21: a book:// link is handed to the path-server lookup with what it needs to open the reader. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("reader", "secret", "Library");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private OpenBookActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(context, OpenBookActivity.class);
        return Robolectric.buildActivity(OpenBookActivity.class, intent).setup().get();
    }

    /** The path server named in a link: here the back end. */
    private String pathServer() {
        return server.getBaseUrl().replace("http://", "book://") + "/path";
    }

    /**
     * A book:// link opened from another app or a browser comes to OpenBookActivity; its lookup reaches the path server
     * with the book and this phone's id, and ends at the reply's native decoding (README).
     */
    @Test
    public void bookLinkStartsThePathLookup() throws Exception {
        String link = pathServer() + "?ssid=10086&usestyle=1";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(OpenBookActivity.class.getName(), context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        OpenBookActivity activity = open(link);
        Intent lookup = shadowOf(activity).getNextStartedActivity();
        assertEquals(PathRequestActivity.class.getName(), lookup.getComponent().getClassName());
        assertEquals(link, lookup.getStringExtra("bookProtocal"));
        assertEquals(AppConstants.OPEN_READER_ACTION, lookup.getStringExtra("readerAction"));
        assertEquals(activity.uniqueId, lookup.getStringExtra("uniqueId"));

        Robolectric.buildActivity(PathRequestActivity.class, lookup).setup();
        String phone = "HddKey=\"" + new BigInteger(AppFlags.uniqueId).intValue() + "\"";
        TestBooks.await(() -> server.getReceived().stream().anyMatch(request -> request.path.equals("/path")
                && request.body.contains("<SSID>10086</SSID>") && request.body.contains(phone)
                && request.body.contains("<Operation>Open</Operation>")));
    }

    /**
     * J21: the lookup's thread gets to the HTTP client before the main thread has delivered the service's connection, as
     * on a phone: it waits for the client, and the path server is asked.
     */
    @Test
    public void lookupAheadOfTheServiceConnectionAsksThePathServer() throws Exception {
        Intent lookup = shadowOf(open(pathServer() + "?ssid=10089&usestyle=1")).getNextStartedActivity();
        PathRequestActivity activity = Robolectric.buildActivity(PathRequestActivity.class, lookup).create().start().get();
        long end = System.currentTimeMillis() + 10000; // the main looper is not run until the lookup waits or has given up
        while (!activity.isFinishing() && !waitingInConnect() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        TestBooks.await(() -> server.getReceived().stream().anyMatch(request -> request.path.equals("/path")
                && request.body.contains("<SSID>10089</SSID>")));
    }

    /** Whether a thread sleeps in AbstractServiceConnection.connect, waiting for the connection. */
    private static boolean waitingInConnect() {
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getState() == Thread.State.TIMED_WAITING
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getMethodName().equals("connect")
                        && frame.getClassName().equals(AbstractServiceConnection.class.getName())));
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

    /** J21: a web page's CLIENT_READ_BOOK of a book on a path server asks the path server, as a book:// link does. */
    @Test
    public void webPageReadBookGoesToThePathLookup() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(server.getBaseUrl() + "/webapp/portal.html");
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent(context, WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(web).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME))
                .postNotification("CLIENT_READ_BOOK", "{\"type\":\"pdg/path\",\"uniqueID\":\"10087\",\"bookName\":\"Optics\","
                        + "\"remoteUrl\":\"" + server.getBaseUrl() + "/path?ssid=10087&usestyle=1\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent lookup = shadowOf(page).getNextStartedActivity();
        assertEquals(PathRequestActivity.class.getName(), lookup.getComponent().getClassName());
        assertEquals(pathServer() + "?ssid=10087&usestyle=1", lookup.getStringExtra("bookProtocal"));
        assertEquals(AppConstants.OPEN_READER_ACTION, lookup.getStringExtra("readerAction"));
        assertEquals(AppFlags.uniqueId, lookup.getStringExtra("uniqueId"));
    }
}
