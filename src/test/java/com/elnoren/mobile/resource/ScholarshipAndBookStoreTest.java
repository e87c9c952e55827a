/*
 * Robolectric tests that drive the scholarship search screen and the library's book store against
 * a BackendServer stub, which setUp starts for each test and tearDown stops. Each screen is
 * reached by launching its Home tile through AppLauncher and building the activity from the intent
 * that launch produced. Views are found by type and position under the content root rather than by
 * id, and lists are read through their adapters. Tests that replace
 * ScholarshipUrls.journalSearchUrl or read an activity's private "task" field are changing or
 * reading state that other code shares, so the URL is put back in a finally block.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.stub.backend.BackendServer;
import com.gartetor.bookstore.ui.BookStoreActivity;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ScholarshipUrls;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.task.MyAsyncTask;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** J96/J97: the scholarship tiles search the channels, the library tile browses an added OPDS catalog. */
@RunWith(RobolectricTestRunner.class)
public class ScholarshipAndBookStoreTest {
    /**
     * Application context from Robolectric, used to resolve tile ids from string resources and to
     * build intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        // The server address goes into the system property before any screen is opened, so
        // requests made by the screens reach this test's stub.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 1400 times, sleeping 25 ms each time and idling the main looper so results
     * posted by background tasks reach the views; the final assert makes a timeout fail the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the Home tile the way the Home tab does, and returns the screen it starts. */
    private <T extends Activity> T openTile(int siteId, Class<T> screen) {
        // A plain Activity is enough to host AppLauncher; the intent it starts is recorded by its
        // shadow and not actually run.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo tile = new AppInfo();
        tile.setAppId(context.getString(siteId));
        tile.setAvailable(1);
        new AppLauncher(home).launchApp(tile);
        // The started intent must target the expected screen class; that intent is then used to
        // build the screen, so the screen receives whatever extras the launcher set.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Searches only the direct children of the content view's first child, and counts the index
     * among children of the requested type only; for example, index 1 with Button.class is the
     * second Button. A nested view is never found, and a missing one throws
     * IndexOutOfBoundsException.
     */
    private static <T extends View> T child(Activity activity, Class<T> type, int index) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        List<T> found = new ArrayList<T>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                found.add(type.cast(root.getChildAt(i)));
            }
        }
        return found.get(index);
    }

    /**
     * Reads adapter items rather than laid-out child views, so rows not yet drawn still count;
     * String.valueOf turns a null item into "null".
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    @Test
    public void journalTileSearchListsTheMatchingJournals() throws Exception {
        // Of these four records, three contain "Optics", but one is in the "search" channel; only
        // the two "searchJour" titles are expected, in the order they were added.
        server.addRecord("/jsonsearch.jsp", new JSONObject().put("channel", "searchJour").put("title", "Applied Optics").put("dxid", "1"));
        server.addRecord("/jsonsearch.jsp", new JSONObject().put("channel", "searchJour").put("title", "Soil Science").put("dxid", "2"));
        server.addRecord("/jsonsearch.jsp", new JSONObject().put("channel", "search").put("title", "Optics for Beginners").put("dxid", "3"));
        server.addRecord("/jsonsearch.jsp", new JSONObject().put("channel", "searchJour").put("title", "Optics Letters").put("dxid", "4"));

        ResourceChannelActivity search = openTile(R.string.site_id_journal, ResourceChannelActivity.class);
        child(search, EditText.class, 0).setText("Optics");
        // The first Button on the screen is expected to be the journals channel, labelled 期刊.
        Button journals = child(search, Button.class, 0);
        assertEquals("期刊", journals.getText().toString());
        journals.performClick();
        ListView results = child(search, ListView.class, 0);
        // Waits for the first result to arrive, then checks the complete list.
        await(() -> results.getAdapter().getCount() > 0);

        assertEquals(List.of("Applied Optics", "Optics Letters"), rows(results));
    }

    /** J96, J78: a keyword searched twice in 期刊 stays in the audiobooks' search history, where it was searched too. */
    @Test
    public void keywordSearchedTwiceInJournalsStaysInTheAudioSearchHistory() throws Exception {
        server.addRecord("/jsonsearch.jsp", new JSONObject().put("channel", "searchJour").put("title", "Optics Letters").put("dxid", "4"));
        // The extra "channel" with value 10 opens the search whose history is checked at the end,
        // so both searches share one intent.
        Intent audio = new Intent(context, ContentSearchActivity.class).putExtra("channel", 10);
        ContentSearchActivity entry = Robolectric.buildActivity(ContentSearchActivity.class, audio).setup().get();
        ((EditText) entry.findViewById(R.id.etKeyword)).setText("Optics");
        // Searching here first puts "Optics" into this screen's history before the journal search
        // runs.
        entry.findViewById(R.id.btnSearch).performClick();
        ResourceChannelActivity search = openTile(R.string.site_id_journal, ResourceChannelActivity.class);
        child(search, EditText.class, 0).setText("Optics");
        // The same keyword is searched twice in 期刊; the history must still hold exactly one entry
        // for it, neither duplicated nor lost.
        child(search, Button.class, 0).performClick();
        child(search, Button.class, 0).performClick();
        await(() -> child(search, ListView.class, 0).getAdapter().getCount() == 1);
        // A fresh ContentSearchActivity, built from the same intent, reloads the history from
        // scratch.
        ListView history = Robolectric.buildActivity(ContentSearchActivity.class, audio).setup().get().findViewById(R.id.lvHistory);
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void aSlowerEarlierChannelLeavesTheLastChosenChannelsResults() throws Exception {
        server.addRecord("/jsonsearch.jsp", new JSONObject().put("channel", "search").put("title", "Optics for Beginners").put("dxid", "3"));
        // The latch holds back the journal answer until the other channel's results are already
        // shown.
        CountDownLatch journalsAnswer = new CountDownLatch(1);
        // Port 0 makes the JDK HttpServer pick a free loopback port; the backlog of 0 leaves the
        // queue length to the system default.
        HttpServer journals = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        journals.createContext("/", exchange -> {
            byte[] body = "{\"list\":[{\"title\":\"Optics Letters\"}]}".getBytes(StandardCharsets.UTF_8);
            try {
                // The handler blocks here, so the journal request stays open until the test counts
                // the latch down.
                journalsAnswer.await();
            } catch (InterruptedException e) {
                // If the wait is interrupted, nothing is sent and the exchange is left unanswered.
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        journals.start();
        // The static URL is saved and pointed at the local server; %s takes the keyword. The
        // finally block restores it so later tests see the original address.
        String journalSearchUrl = ScholarshipUrls.journalSearchUrl;
        ScholarshipUrls.journalSearchUrl = "http://127.0.0.1:" + journals.getAddress().getPort() + "/?sw=%s&Pages=";
        try {
            ResourceChannelActivity search = openTile(R.string.site_id_journal, ResourceChannelActivity.class);
            child(search, EditText.class, 0).setText("Optics");
            child(search, Button.class, 0).performClick(); // 期刊, answered only at the end
            // The journal task is read from the "task" field before the second click replaces it,
            // so its completion can still be awaited.
            android.os.AsyncTask<?, ?, ?> slower = ReflectionHelpers.getField(search, "task");
            child(search, Button.class, 1).performClick(); // 文献库
            ListView results = child(search, ListView.class, 0);
            // Results from 文献库 arrive first; only then is the journal answer released, and after
            // that task reaches FINISHED the list must still hold the 文献库 result.
            await(() -> results.getAdapter().getCount() > 0);
            journalsAnswer.countDown();
            await(() -> slower.getStatus() == android.os.AsyncTask.Status.FINISHED); // its answer in and handled
            assertEquals(List.of("Optics for Beginners"), rows(results));
        } finally {
            ScholarshipUrls.journalSearchUrl = journalSearchUrl;
            // stop(0) closes the server at once, without waiting for open exchanges to finish.
            journals.stop(0);
        }
    }

    @Test
    public void aTurnKeepsTheKeywordAndTheResults() throws Exception {
        server.addRecord("/jsonsearch.jsp", new JSONObject().put("channel", "searchJour").put("title", "Optics Letters").put("dxid", "4"));
        // This repeats openTile inline but keeps the ActivityController, which configurationChange
        // needs.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo tile = new AppInfo();
        tile.setAppId(context.getString(R.string.site_id_journal));
        tile.setAvailable(1);
        new AppLauncher(home).launchApp(tile);
        ActivityController<ResourceChannelActivity> screen =
                Robolectric.buildActivity(ResourceChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        child(screen.get(), EditText.class, 0).setText("Optics");
        child(screen.get(), Button.class, 0).performClick();
        await(() -> child(screen.get(), ListView.class, 0).getAdapter().getCount() > 0);

        // The current configuration is copied with only the orientation changed; views are looked
        // up again afterwards because the change may leave screen.get() pointing at a new
        // instance.
        Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(landscape);
        assertEquals("Optics", child(screen.get(), EditText.class, 0).getText().toString());
        assertEquals(List.of("Optics Letters"), rows(child(screen.get(), ListView.class, 0)));
    }

    /** The library tile's book store with the catalog at the given address typed in and added (listed). */
    private BookStoreActivity storeWithCatalog(String catalog) throws Exception {
        // Adding a catalog address is expected to leave exactly one row, the address itself, in
        // the libraries list.
        BookStoreActivity store = openTile(R.string.site_id_library, BookStoreActivity.class);
        ListView list = child(store, ListView.class, 0);
        child(store, EditText.class, 0).setText(catalog);
        child(store, Button.class, 0).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        return store;
    }

    @Test
    public void libraryTileAddsTheCatalogAndListsItsEntries() throws Exception {
        server.addRecord("/opds/catalog", new JSONObject().put("title", "New books")
                .put("href", "/opds/new").put("type", "application/atom+xml;profile=opds-catalog"));
        server.addRecord("/opds/catalog", new JSONObject().put("title", "Walden")
                .put("href", "/books/walden.epub").put("type", "application/epub+zip"));
        String catalog = server.getBaseUrl() + "/opds/catalog";

        BookStoreActivity store = storeWithCatalog(catalog);
        ListView list = child(store, ListView.class, 0);
        assertEquals(List.of(catalog), rows(list));
        // Clicking row 0 with a null view opens the catalog and starts a load that the activity
        // keeps in its "task" field.
        list.performItemClick(null, 0, 0);
        MyAsyncTask<?, ?, ?> catalogLoad = ReflectionHelpers.getField(store, "task");
        store.onBackPressed(); // back before the catalog answered: its entries stay out of the libraries
        // The load is awaited to its end so that a late result would already have reached the list
        // before the assertion runs.
        await(() -> catalogLoad.getStatus() == MyAsyncTask.Status.FINISHED); // the load left has ended
        assertEquals(List.of(catalog), rows(list));

        // Opened again without leaving, the load completes and lists the two catalog entries in
        // server order.
        list.performItemClick(null, 0, 0);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("New books", "Walden"), rows(list));
    }

    /** J97: a sub-catalog of a library's catalog opens in place with its own entries, and Back returns to the catalog. */
    @Test
    public void subCatalogListsItsEntriesAndBackReturnsToTheCatalog() throws Exception {
        server.addRecord("/opds/catalog", new JSONObject().put("title", "New books")
                .put("href", "/opds/new").put("type", "application/atom+xml;profile=opds-catalog"));
        server.addRecord("/opds/new", new JSONObject().put("title", "Walden")
                .put("href", "/books/walden.epub").put("type", "application/epub+zip"));
        BookStoreActivity store = storeWithCatalog(server.getBaseUrl() + "/opds/catalog");
        ListView list = child(store, ListView.class, 0);
        // The first click opens the catalog, and the second opens its opds-catalog entry in the
        // same list; Back must bring back the parent entries.
        list.performItemClick(null, 0, 0);
        await(() -> rows(list).equals(List.of("New books")));
        list.performItemClick(null, 0, 0);
        await(() -> rows(list).equals(List.of("Walden")));
        store.onBackPressed();
        await(() -> rows(list).equals(List.of("New books")));
    }

    @Test
    public void catalogBookShowsNoNullForDetailsTheCatalogLacks() throws Exception {
        server.addRecord("/opds/catalog", new JSONObject().put("title", "Walden")
                .put("href", "/books/walden.epub").put("type", "application/epub+zip"));
        String catalog = server.getBaseUrl() + "/opds/catalog";
        BookStoreActivity store = storeWithCatalog(catalog);
        ListView list = child(store, ListView.class, 0);
        // The catalog is opened first; clicking its single epub entry then starts the detail
        // screen, read from the store's shadow.
        list.performItemClick(null, 0, 0);
        await(() -> list.getAdapter().getCount() == 1 && "Walden".equals(list.getAdapter().getItem(0)));
        list.performItemClick(null, 0, 0);

        Intent detail = shadowOf(store).getNextStartedActivity();
        OpdsBookDetailActivity book = Robolectric.buildActivity(OpdsBookDetailActivity.class, detail).setup().get();
        // The detail text is the first child of the content root's scroll container. The record
        // gives no author, yet the 作者： label must not be followed by "null", and the relative href
        // must come out joined to the server's base URL.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) book.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) scroll.getChildAt(0)).getText().toString();
        assertTrue(text, text.startsWith("Walden\n作者："));
        assertTrue(text, text.endsWith(server.getBaseUrl() + "/books/walden.epub"));
        assertFalse(text, text.contains("null"));
    }

    /** J97: the book store turned with a catalog open went back to the libraries, the catalog's entries gone. */
    @Test
    public void catalogOpenStaysShownAfterATurn() throws Exception {
        server.addRecord("/opds/catalog", new JSONObject().put("title", "New books")
                .put("href", "/opds/new").put("type", "application/atom+xml;profile=opds-catalog"));
        server.addRecord("/opds/catalog", new JSONObject().put("title", "Walden")
                .put("href", "/books/walden.epub").put("type", "application/epub+zip"));
        // A second store is built from the first one's intent and kept under a controller so it
        // can be turned; the catalog added through the first store is expected at row 0.
        ActivityController<BookStoreActivity> store = Robolectric.buildActivity(BookStoreActivity.class,
                storeWithCatalog(server.getBaseUrl() + "/opds/catalog").getIntent()).setup();
        ListView list = child(store.get(), ListView.class, 0);
        list.performItemClick(null, 0, 0);
        await(() -> list.getAdapter().getCount() == 2);
        android.content.res.Configuration turned = new android.content.res.Configuration(store.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        store.configurationChange(turned);
        // Idling lets any load restarted after the turn post its result before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("New books", "Walden"), rows(child(store.get(), ListView.class, 0)));
    }

    /** The comment address takes the same three values (book id, name, comment) once the hosts are set. */
    @Test
    public void commentUrlTakesItsThreeValuesAfterTheHostsAreSet() {
        // setHosts is called with the current host values, so the addresses are rebuilt without
        // changing any host.
        ScholarshipUrls.setHosts(ScholarshipUrls.mainHost, ScholarshipUrls.bookHost, ScholarshipUrls.engHost, ScholarshipUrls.journalHost,
                ScholarshipUrls.newspaperHost, ScholarshipUrls.qwHost, ScholarshipUrls.mcHost);
        // Three positional values fill the comment address; with these inputs its query must end
        // in dxid=d1&bookname=Walden&detail=Good.
        String url = String.format(ScholarshipUrls.addCommentUrl, "d1", "Walden", "Good");
        assertTrue(url, url.endsWith("?dxid=d1&bookname=Walden&detail=Good"));
    }
}
