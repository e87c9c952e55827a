/*
 * Tests a shelf book's download through a DownloadService bound under Robolectric, with a stub
 * back end and local sockets or an HttpServer serving the files. Each test seeds a book on the
 * shelf and starts or resumes its download with BookDownloadManager or a tap on its shelf cell. It
 * then waits, by polling, until the completed flag, the download state or the posted notifications
 * change as expected. Several tests hold a connection open so that a download stays under way
 * while pausing, resuming, queueing or removal is exercised. The static NetworkConfig.networkType
 * is set and then restored in finally blocks, because it is shared by all tests.
 */
package com.elnoren.bookshelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.elnoren.bookshelf.dao.WidgetNotifyingShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.book.BookDownloadManager;
import com.elnoren.download.book.BookDownloadTasks;
import com.elnoren.download.network.NetworkConfig;
import com.elnoren.download.service.DownloadService;
import com.elnoren.mobile.AppFlags;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.util.BookFileUtils;
import com.gartetor.upload.book.AlertDialogActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** J20: a shelf book is downloaded through the bound DownloadService, with its notifications. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Shelf store read and written by the helpers below; the downloads are handed it so that they
     * update the same book rows that completedFlag reads.
     */
    private final WidgetNotifyingShelfDao shelf = new WidgetNotifyingShelfDao(context);
    /**
     * Built and initialised in setUp only after the service binding is registered, so its init
     * finds the Robolectric-built service.
     */
    private BookDownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        // A fresh stub back end for each test, which tearDown stops; the tests register file
        // records on it and read its received requests.
        server = BackendServer.start("reader", "secret", "Library");
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Registers the created service's binder for the DownloadService component, so a
        // bindService call for that component is answered with this instance instead of nothing.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, DownloadService.class), service.onBind(null));
        // the shelf screen binds the download service this way (BookShelfFragment.onCreate)
        downloads = new BookDownloadManager();
        downloads.init(context);
        // Awaits a condition that is already true, as a settle step before each test starts.
        TestBooks.await(() -> true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A paused shelf book whose file is at url. */
    private Book shelfBook(String ssid, String title, String url) {
        Book book = new Book();
        book.ssid = ssid;
        book.title = title;
        book.bookType = Book.Book_Type_Pdf;
        // 2 is the flag these tests treat as paused; the tests below wait for 1 as finished.
        book.completed = 2;
        book.pdzUrl = url;
        // Stored before returning, so each test's book is on the shelf before its download or its
        // shelf screen is created.
        shelf.insert(book);
        return book;
    }

    /**
     * Reads the flag from the store on every call, not from the Book object, so the polling waits
     * see the value the download wrote; a book missing from the shelf fails the test instead of
     * returning a default.
     */
    private int completedFlag(String ssid) {
        for (Book book : shelf.getAllshelfbooks()) {
            if (ssid.equals(book.ssid)) {
                return book.completed;
            }
        }
        throw new AssertionError("not on the shelf: " + ssid);
    }

    private List<Notification> notifications() {
        // Every notification posted so far, as recorded by the Robolectric shadow of the
        // NotificationManager.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * True when any notification's main text contains the given text; notifications without text
     * are skipped, and an empty list gives false.
     */
    private static boolean says(List<Notification> list, String text) {
        for (Notification n : list) {
            CharSequence shown = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (shown != null && shown.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The shelf's cell of the book. */
    private static BookView cell(android.view.View view, String ssid) {
        if (view instanceof BookView && ((BookView) view).getBook() != null && ssid.equals(((BookView) view).getBook().ssid)) {
            return (BookView) view;
        }
        // The type check sits in the loop condition, so a view that is not a group is never
        // iterated.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            BookView found = cell(((android.view.ViewGroup) view).getChildAt(i), ssid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void downloadsBookFileAndMarksItFinished() throws Exception {
        File source = TestBooks.pdf(new File(context.getCacheDir(), "src"), "Biology.pdf", 2);
        // ISO-8859-1 maps every byte to one char and back, so the PDF bytes survive the trip
        // through the JSON record and compare exactly later.
        String content = new String(Files.readAllBytes(source.toPath()), StandardCharsets.ISO_8859_1);
        server.addRecord("/apis/book/file", new JSONObject().put("ssid", "bio").put("content", content));
        Book book = shelfBook("bio", "Biology", server.getBaseUrl() + "/apis/book/file?ssid=bio");

        downloads.downloadBook(book, shelf, null);
        // Waits for the flag to turn from paused (2) to finished (1).
        TestBooks.await(() -> completedFlag("bio") == 1);

        File file = BookFileUtils.getDefaultBookFile(book);
        assertEquals(content, new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        // The last request the back end received must carry this book's ssid as a parameter.
        assertEquals("bio", server.getReceived().get(server.getReceived().size() - 1).params.get("ssid"));
        TestBooks.await(() -> says(notifications(), "Biology")); // posted after the flag is stored
    }

    /** J20: with two books downloaded, a tap on the first one's 下载完成 notice opens that book, not the second. */
    @Test
    public void firstFinishedNoticeOpensItsOwnBookAfterASecondFinishes() throws Exception {
        // One record for each book on the same path, each with its own ssid and content.
        for (String ssid : new String[] {"geo", "hist"}) {
            server.addRecord("/apis/book/file", new JSONObject().put("ssid", ssid).put("content", "%PDF-1.4 " + ssid));
        }
        downloads.downloadBook(shelfBook("geo", "Geography", server.getBaseUrl() + "/apis/book/file?ssid=geo"), shelf, null);
        // Waits for the first book's notice before starting the second, so the two finish in a
        // known order.
        TestBooks.await(() -> says(notifications(), "Geography"));
        downloads.downloadBook(shelfBook("hist", "History", server.getBaseUrl() + "/apis/book/file?ssid=hist"), shelf, null);
        TestBooks.await(() -> says(notifications(), "History"));

        // Sends the tap intent of every notice mentioning Geography; the started activity must
        // then carry geo as its ssid, not hist.
        for (Notification n : notifications()) {
            CharSequence shown = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (shown != null && shown.toString().contains("Geography")) {
                n.contentIntent.send();
            }
        }
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("geo", opened.getStringExtra("ssid"));
    }

    @Test
    public void pausedShelfBookResumesOnClickAndCompletes() throws Exception {
        File source = TestBooks.pdf(new File(context.getCacheDir(), "src"), "Chemistry.pdf", 2);
        String content = new String(Files.readAllBytes(source.toPath()), StandardCharsets.ISO_8859_1);
        server.addRecord("/apis/book/file", new JSONObject().put("ssid", "chem").put("content", content));
        Book book = shelfBook("chem", "Chemistry", server.getBaseUrl() + "/apis/book/file?ssid=chem");
        NetworkConfig.networkType = 3; // every download first asks the user whether to go on: it is held, paused
        try {
            downloads.downloadBook(book, shelf, null);
            // The held download must leave the book paused and no longer downloading before the
            // shelf screen is built.
            TestBooks.await(() -> completedFlag("chem") == 2 && !DownloadManager.isDownloading("chem"));
        } finally {
            // Restored in finally, since the static setting would otherwise hold every later
            // test's downloads.
            NetworkConfig.networkType = 0;
        }

        BookShelf screen = Robolectric.buildActivity(BookShelf.class).setup().get();
        // A tap on the paused book's cell resumes its download, which must then finish with the
        // same bytes.
        cell(screen.getWindow().getDecorView(), "chem").performClick();
        TestBooks.await(() -> completedFlag("chem") == 1);
        File file = BookFileUtils.getDefaultBookFile(book);
        assertEquals(content, new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        TestBooks.await(() -> says(notifications(), "Chemistry")); // posted after the flag is stored
    }

    /**
     * J20 from the Home tile: a paused book that carries no download address is looked up again with its protocol
     * at the path server named in it (here the back end), with this phone's id; the lookup ends at the reply's native
     * decoding (README).
     */
    @Test
    public void pausedBookWithoutAddressAsksThePathServer() throws Exception {
        Book book = new Book();
        book.ssid = "10088";
        book.title = "Physics";
        book.completed = 2;
        // Same host and port as the back end, with the http scheme swapped for book, so the path
        // lookup reaches the stub server.
        book.bookProtocol = server.getBaseUrl().replace("http://", "book://") + "/path?ssid=10088";
        shelf.insert(book);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo tile = new AppInfo();
        tile.setAppId(context.getString(com.elnoren.mobile.R.string.site_id_my_bookshelf));
        // The tile is the bookshelf site id marked available, so launchApp starts the shelf screen
        // from the home activity.
        tile.setAvailable(1);
        new AppLauncher(home).launchApp(tile);
        // The shelf screen is built from the intent the launcher started, as the Home tile would
        // open it.
        BookShelf screen = Robolectric.buildActivity(BookShelf.class, shadowOf(home).getNextStartedActivity()).setup().get();
        try {
            cell(screen.getWindow().getDecorView(), "10088").performClick();
            TestBooks.await(() -> server.getReceived().stream().anyMatch(request -> request.path.equals("/path")
                    && request.body.contains("<SSID>10088</SSID>") && request.body.contains("<Operation>DownLoad</Operation>")
                    && request.body.contains("HddKey=\"" + new BigInteger(AppFlags.uniqueId).intValue() + "\"")));
        } finally {
            BookDownloadTasks.remove("10088"); // its lookup never answers
        }
    }

    /** J20: a download held to ask whether to go on asks over the screen the user is on, not over a blank page. */
    @Test
    public void heldDownloadAsksOverTheScreenBelow() throws Exception {
        server.addRecord("/apis/book/file", new JSONObject().put("ssid", "chem").put("content", "%PDF-1.4 Chemistry"));
        NetworkConfig.networkType = 3; // every download first asks the user whether to go on
        try {
            downloads.downloadBook(shelfBook("chem", "Chemistry", server.getBaseUrl() + "/apis/book/file?ssid=chem"), shelf, null);
            TestBooks.await(() -> completedFlag("chem") == 2 && !DownloadManager.isDownloading("chem"));
        } finally {
            NetworkConfig.networkType = 0;
        }
        // The held download starts an activity to ask the user; its intent is used to build that
        // dialog screen.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity alert = Robolectric.buildActivity(AlertDialogActivity.class, ask).setup().get();
        assertTrue(alert.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        Drawable behind = alert.getWindow().getDecorView().getBackground();
        // A null background or a fully transparent one both let the screen below show through.
        assertTrue(behind == null || behind.getOpacity() == PixelFormat.TRANSPARENT);
    }

    @Test
    public void unreachableBookStaysPausedWithErrorNotice() throws Exception {
        int port;
        // Binding port 0 takes a free port and closing it leaves nothing listening there, so the
        // download cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Book book = shelfBook("lost", "Lost", "http://127.0.0.1:" + port + "/lost.pdf");
        downloads.downloadBook(book, shelf, null);
        TestBooks.await(() -> says(notifications(), "Lost"));
        // A failed download keeps the book paused (2).
        assertEquals(2, completedFlag("lost"));
        for (Notification n : notifications()) { // a tap on the notice opens the shelf
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // Each notice's saved intent must resolve to the BookShelf activity.
            assertEquals(BookShelf.class.getName(), context.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        }
        assertFalse(BookFileUtils.getDefaultBookFile(book).exists());
    }

    @Test
    public void cellReusedForFinishedBookIgnoresResumedDownloadOfItsFormerBook() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) { // answers with headers only: downloads stay under way
            // accept gives up after 10 seconds, so a download that never connects fails the test
            // instead of hanging it.
            silent.setSoTimeout(10000);
            // Beta and xray carry no address and are flagged with the one-argument update, so they
            // sit beside alpha without downloading.
            shelf.updateCompletedFlag(shelfBook("beta", "Beta", null).ssid);
            Book alpha = shelfBook("alpha", "Alpha", "http://127.0.0.1:" + silent.getLocalPort() + "/a.pdf");
            shelf.updateCompletedFlag(shelfBook("xray", "Xray", null).ssid);
            shelf.updateCompletedFlag("alpha", 0);
            downloads.downloadBook(alpha, shelf, null);
            try (Socket first = silent.accept()) {
                // Headers only, with no body, so the client's read of the body stays blocked until
                // the output is shut down.
                first.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                final android.view.View decor = Robolectric.buildActivity(BookShelf.class).setup().get().getWindow().getDecorView();
                final BookView former = cell(decor, "alpha");
                former.performClick(); // pauses alpha
                first.shutdownOutput(); // its held read ends, and so does the paused download
                TestBooks.await(() -> !DownloadManager.isDownloading("alpha"));
                cell(decor, "xray").findViewById(R.id.tv_bookview_delete).performClick(); // the rows move up one
                // Deleting xray moves the rows up, so the view that showed alpha must now show
                // beta.
                TestBooks.await(() -> cell(decor, "beta") == former);
                cell(decor, "alpha").performClick(); // resumes alpha from its new cell
                // A second accept proves the resumed alpha download has connected again.
                try (Socket second = silent.accept()) { // the resumed download has started
                    TestBooks.await(() -> true);
                    // The reused cell now showing beta must keep beta's flag of 1, untouched by
                    // alpha's resumed download.
                    assertEquals(1, former.getBook().completed);
                }
            }
        }
        // Once the silent socket is closed, waits for alpha's download to end, so it does not run
        // into the next test.
        TestBooks.await(() -> !DownloadManager.isDownloading("alpha"));
    }

    @Test
    public void bookPausedAndResumedWhileAReadIsHeldComesWhole() throws Exception {
        final byte[] data = new byte[16384];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256 bytes, so a chunk written at the wrong offset or twice
            // breaks the array comparison.
            data[i] = (byte) i;
        }
        final CountDownLatch askedAgain = new CountDownLatch(1);
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final Book book = shelfBook("phys", "Physics", "http://127.0.0.1:" + web.getAddress().getPort() + "/p.pdf");
        // The download writes into this .tmp file beside the book file; the handler and the test
        // watch its length.
        final File temp = new File(BookFileUtils.getDefaultBookFile(book) + ".tmp");
        // A thread pool lets the ranged request be handled while the first response is still held.
        web.setExecutor(Executors.newCachedThreadPool());
        web.createContext("/p.pdf", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            try {
                if (range == null) { // the network holds the rest of the first read a while
                    exchange.sendResponseHeaders(200, data.length);
                    exchange.getResponseBody().write(data, 0, 4096);
                    exchange.getResponseBody().flush();
                    // Holds the rest of the first body until the ranged request arrives or one
                    // second passes.
                    askedAgain.await(1, TimeUnit.SECONDS);
                    exchange.getResponseBody().write(data, 4096, data.length - 4096);
                } else { // answered once the held read is on disk
                    askedAgain.countDown();
                    // Waits up to 250 times 20 ms, about 5 seconds, for the held first chunk to
                    // grow the temp file past 4096 bytes.
                    for (int i = 0; i < 250 && temp.length() <= 4096; i++) {
                        Thread.sleep(20);
                    }
                    // Keeps only the digits of the Range header, so bytes=4096- gives 4096.
                    int from = Integer.parseInt(range.replaceAll("\\D", ""));
                    // Partial content for the rest: from 4096 that is 16384 - 4096 = 12288 bytes.
                    exchange.sendResponseHeaders(206, data.length - from);
                    exchange.getResponseBody().write(data, from, data.length - from);
                }
            } catch (Exception e) {
                // the download went away
            }
            exchange.close();
        });
        web.start();
        try {
            downloads.downloadBook(book, shelf, null);
            // Exactly 4096 bytes on disk means the first flushed chunk has arrived while the rest
            // is still held; pause and resume happen at that point.
            TestBooks.await(() -> temp.length() == 4096);
            DownloadManager.pause("phys");
            DownloadManager.resume("phys");
            TestBooks.await(() -> completedFlag("phys") == 1);
            // The finished file must equal all 16384 bytes in order, with nothing lost or doubled
            // across the pause.
            assertArrayEquals(data, Files.readAllBytes(BookFileUtils.getDefaultBookFile(book).toPath()));
            TestBooks.await(() -> says(notifications(), "Physics")); // posted after the flag is stored
        } finally {
            web.stop(0);
        }
    }
    /** J20: a paused shelf book tapped while two others download says it waits its turn (等待下载), not still paused. */
    @Test
    public void pausedBookTappedWhileTwoOthersDownloadSaysItWaits() throws Exception {
        // Declared outside the try, so the final wait can still read the cell's book once the
        // sockets are closed.
        BookView three;
        try (ServerSocket silent = new ServerSocket(0)) { // takes the two downloads and answers nothing: they stay under way
            silent.setSoTimeout(10000);
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            Book one = shelfBook("one", "One", url + "1.pdf");
            Book two = shelfBook("two", "Two", url + "2.pdf");
            server.addRecord("/apis/book/file", new JSONObject().put("ssid", "three").put("content", "%PDF-1.4 three"));
            Book held = shelfBook("three", "Three", server.getBaseUrl() + "/apis/book/file?ssid=three");
            NetworkConfig.networkType = 3; // it first asks the user whether to go on: it is held, paused
            try {
                downloads.downloadBook(held, shelf, null);
                TestBooks.await(() -> !DownloadManager.isDownloading("three"));
            } finally {
                NetworkConfig.networkType = 0;
            }
            shelf.updateCompletedFlag("one", 0);
            shelf.updateCompletedFlag("two", 0);
            downloads.downloadBook(one, shelf, null);
            downloads.downloadBook(two, shelf, null);
            // Two accepts prove both downloads have connected and stay under way when three is
            // tapped.
            try (Socket first = silent.accept(); Socket second = silent.accept()) {
                three = cell(Robolectric.buildActivity(BookShelf.class).setup().get().getWindow().getDecorView(), "three");
                three.performClick();
                TestBooks.await(() -> true);
                // With two downloads under way, the tap queues three instead of starting it.
                assertTrue(DownloadManager.isWaiting("three"));
                android.widget.TextView label = (android.widget.TextView) three.findViewById(R.id.load_size);
                assertTrue(label.isShown());
                assertEquals("等待下载", label.getText().toString());
                assertFalse(three.findViewById(R.id.load_state).isShown()); // the paused mark
            }
        }
        // three, let through as the two fail, is shown done: its task leaves the count before its cell is told
        TestBooks.await(() -> DownloadManager.getActiveCount() == 0 && three.getBook().completed == 1);
    }
    /** J20: while books download, the ongoing notice tells how many (dl_notify_msg), not the word "describe". */
    @Test
    public void ongoingNoticeTellsHowManyBooksDownload() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) { // takes the download and answers nothing: it stays under way
            silent.setSoTimeout(10000);
            Book book = shelfBook("math", "Maths", "http://127.0.0.1:" + silent.getLocalPort() + "/m.pdf");
            shelf.updateCompletedFlag("math", 0);
            downloads.downloadBook(book, shelf, null);
            try (Socket held = silent.accept()) {
                TestBooks.await(() -> !notifications().isEmpty());
                assertFalse(says(notifications(), "describe"));
                // The expected text is the dl_notify_msg resource formatted with a count of 1, for
                // the single download under way.
                assertTrue(says(notifications(), String.format(context.getString(R.string.dl_notify_msg), 1)));
            }
        }
        // Waits for the download to end after the socket closes, so no task remains counted for
        // later tests.
        TestBooks.await(() -> DownloadManager.getActiveCount() == 0);
    }
    /** J20: a book download taken off (removeTask) stops, leaving no book file. */
    @Test
    public void removedDownloadStops() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(10000);
            Book book = shelfBook("art", "Art", "http://127.0.0.1:" + silent.getLocalPort() + "/a.pdf");
            downloads.downloadBook(book, shelf, null);
            try (Socket held = silent.accept()) {
                held.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // Removed while its read is held, before any body byte arrives.
                downloads.removeTask("art");
                held.shutdownOutput(); // the held read ends
                TestBooks.await(() -> !downloads.isDownloading("art"));
                // The removed download must leave no book file behind.
                assertFalse(BookFileUtils.getDefaultBookFile(book).exists());
            }
        }
    }
}
