/*
 * Robolectric tests for the ISBN scan flow. CaptureISBNLoading receives the scanned text through
 * EXTRA_ISBN and queries the book-search path of a local BackendServer stub. On a hit it saves the
 * book in the per-user ScannedRecordsDao and starts BookDetailActivity. Text with no ISBN is
 * cancelled with a toast. Other tests reach the same loading screen from Mine's scan-history row
 * and from the home scanner result through WalletLauncher and MainTabActivity, and a capitalised
 * link goes to a browser instead. The lookup answers arrive off the main thread, so the tests poll
 * the main looper, and each test that starts a server stops it in finally.
 */
package com.elnoren.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HeldAnswers;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MineTabRows;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.scan.ScannedRecordsActivity;
import com.elnoren.mobile.scan.ScannedRecordsDao;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The scan tile's loading screen: a scanned ISBN is looked up in the book search, kept in the scan
 * history (Mine's 扫描历史) and opened in the book's details; a code that holds no ISBN is refused before any lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class IsbnScanTest {

    /** Signs ann in and runs the loading screen on the scanned text, as AppLauncher passes it ("CaptureIsbn"). */
    private static CaptureISBNLoading scan(String text) throws InterruptedException {
        UserInfo user = new UserInfo();
        user.setId("501");
        user.setName("ann");
        // The name "ann" matters: ScannedRecordsDao is opened per user name, and the first test
        // reads its saved record back under "ann".
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        return open(text);
    }

    /** Runs the loading screen on the scanned text for whoever is signed in (or nobody). */
    private static CaptureISBNLoading open(String text) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureISBNLoading.class)
                .putExtra(CaptureISBNLoading.EXTRA_ISBN, text);
        // setup() runs the activity through create, start and resume, but the lookup answer
        // arrives later, hence the polling below.
        CaptureISBNLoading activity = Robolectric.buildActivity(CaptureISBNLoading.class, intent).setup().get();
        // The loop polls up to 200 times at 25 ms, about 5 seconds, and idles the main looper each
        // time so posted results run. It stops as soon as the activity calls finish().
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything posted right around finishing, such as the toast that a test
        // reads.
        shadowOf(Looper.getMainLooper()).idle();
        // If the screen has not finished within the polling window, the test fails here instead of
        // asserting on a half-done screen.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void scannedIsbnOpensTheBookAndIsKept() throws Exception {
        BackendServer server = BackendServer.start("ann", "secret", "Unit");
        // The stub's base URL is passed to the app through ApiUrls.SERVER_PROPERTY. The property
        // stays set after the test, so every test that needs a server sets it again.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        try {
            // This is the record the stub returns for the search path; its downurl is expected to
            // reach the detail screen in BookDetailUrlInfo.
            server.addRecord("/views/specific/mobilejson/searchbookforiphone.jsp", new JSONObject()
                    .put("isbn", "978-7-5327-1234-5").put("ssnum", "13579").put("dxid", "000001")
                    .put("title", "Spring Rain").put("author", "Lin").put("downurl", "http://books.example/13579.pdz"));
            // The scanned text carries an "ISBN " prefix. The check on the requests below expects
            // the prefix stripped but the hyphens kept: "978-7-5327-1234-5".
            CaptureISBNLoading activity = scan("ISBN 978-7-5327-1234-5");

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("Spring Rain", ((SearchResultInfo) detail.getSerializableExtra("searchResultInfo")).getTitle());
            assertEquals("http://books.example/13579.pdz",
                    ((BookDetailUrlInfo) detail.getSerializableExtra("bookDetailUrlInfo")).getDownurl());
            // getReceived() lists the requests the stub got; at least one must have sent the ISBN
            // as its isbn parameter.
            assertTrue(server.getReceived().stream().anyMatch(r -> "978-7-5327-1234-5".equals(r.params.get("isbn"))));
            // The kept record is looked up by its ssnum, 13579, in ann's store, so it is the book
            // from the stub's answer.
            SearchResultInfo kept = ScannedRecordsDao.getInstance(RuntimeEnvironment.getApplication(), "ann")
                    .findBySsnum("13579");
            assertNotNull(kept);
            assertEquals("Spring Rain", kept.getTitle());
        } finally {
            server.stop();
        }
    }

    /** J87: Mine's scan history lists the books scanned, and a tap looks the book up again. */
    @Test
    public void scanHistoryFromMineLooksABookUpAgain() throws Exception {
        UserInfo user = new UserInfo();
        user.setId("501");
        user.setName("ann");
        user.setUnitId("7");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        SearchResultInfo book = new SearchResultInfo();
        book.setSsnum("24680");
        book.setIsbn("978-7-5327-1234-5");
        book.setTitle("Spring Rain");
        // Saving the record directly gives the history one row without running a scan.
        ScannedRecordsDao.getInstance(RuntimeEnvironment.getApplication(), "ann").save(book);
        // The Mine row for 扫描历史 is expected to target ScannedRecordsActivity, and its intent
        // starts the history screen.
        ScannedRecordsActivity history = Robolectric.buildActivity(ScannedRecordsActivity.class,
                MineTabRows.tap("扫描历史", ScannedRecordsActivity.class)).setup().get();
        ListView list = history.findViewById(R.id.lvContent);
        // The list fills asynchronously, so the loop polls for up to about 5 seconds until the
        // adapter has a row.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(list).performItemClick(0);
        Intent lookup = shadowOf(history).getNextStartedActivity();
        assertEquals(CaptureISBNLoading.class.getName(), lookup.getComponent().getClassName());
        // Worked example: the saved "978-7-5327-1234-5" is passed on as "9787532712345", with the
        // hyphens removed.
        assertEquals("9787532712345", lookup.getStringExtra(CaptureISBNLoading.EXTRA_ISBN));
    }

    /** J87: the scan history is the signed-in user's: with nobody signed in, Mine's row signs in first. */
    @Test
    public void signedOutScanHistorySignsInFirst() {
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        // With no session, the row's expected target is LoginActivity; the expected class passed
        // to tap is the only check in this test.
        MineTabRows.tap("扫描历史", LoginActivity.class);
    }

    @Test
    public void signedOutScanOpensTheBook() throws Exception {
        BackendServer server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        try {
            server.addRecord("/views/specific/mobilejson/searchbookforiphone.jsp", new JSONObject()
                    .put("isbn", "9787532712345").put("ssnum", "13579").put("title", "Spring Rain"));
            // Logging out after the stub is ready shows that the lookup and the detail screen do
            // not need a signed-in user.
            LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
            CaptureISBNLoading activity = open("9787532712345");
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(BookDetailActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void homeScanOpensTheLookup() {
        UserInfo user = new UserInfo();
        user.setId("501");
        user.setUnitId("7");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // openScanner starts the scanner activity; the test then returns its result by hand, with
        // the scanned text under the "CaptureIsbn" extra.
        WalletLauncher.openScanner(main);
        Intent scanner = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("CaptureIsbn", "9787532712345"));
        // MainTabActivity hands the returned text on to the loading screen unchanged.
        Intent lookup = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureISBNLoading.class.getName(), lookup.getComponent().getClassName());
        assertEquals("9787532712345", lookup.getStringExtra(CaptureISBNLoading.EXTRA_ISBN));
    }

    /** J87: a QR code holding its link in capitals (HTTP://..., as QR codes in alphanumeric mode hold it) opens in the browser. */
    @Test
    public void homeScanOfACapitalLinkOpensTheBrowser() {
        UserInfo user = new UserInfo();
        user.setId("501");
        user.setUnitId("7");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Browser");
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http"); // browsers name their schemes in lower case, and Android matches schemes as written
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, starting an intent that no registered activity resolves fails.
        // That makes the test prove the view intent matches the lowercase "http" filter.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WalletLauncher.openScanner(main);
        Intent scanner = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("CaptureIsbn", "HTTP://BOOKS.EXAMPLE/CLASS7"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://BOOKS.EXAMPLE/CLASS7", view.getDataString());
    }

    @Test
    public void codeWithoutIsbnIsRefused() throws Exception {
        // No server is started here, so the text must be refused before any request is made.
        CaptureISBNLoading activity = scan("http://not-a-book.example/x");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.scan_result_cannot_process), ShadowToast.getTextOfLatestToast());
        // Nothing is started after the refusal: no detail screen and no browser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** J87: the phone turned while a scanned book is looked up opens the book once (the turn looked it up again). */
    @Test
    public void turnWhileLookingUpOpensTheBookOnce() throws Exception {
        BackendServer server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        try {
            server.addRecord("/views/specific/mobilejson/searchbookforiphone.jsp", new JSONObject()
                    .put("isbn", "9787532712345").put("ssnum", "13579").put("title", "Spring Rain"));
            CountDownLatch arrived = new CountDownLatch(1);
            // As used here, arrived is counted down once the search request reaches the stub, and
            // the answer is held back until the test counts held down.
            CountDownLatch held = HeldAnswers.hold(server, "/views/specific/mobilejson/searchbookforiphone.jsp", arrived);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureISBNLoading.class)
                    .putExtra(CaptureISBNLoading.EXTRA_ISBN, "9787532712345");
            ActivityController<CaptureISBNLoading> loading = Robolectric.buildActivity(CaptureISBNLoading.class, intent).setup();
            // This waits up to 10 seconds until the lookup is in flight, so the turn happens
            // mid-request.
            assertTrue(arrived.await(10, TimeUnit.SECONDS));
            Configuration turned = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // configurationChange recreates the activity; the polling below watches the new
            // instance that get() returns.
            CaptureISBNLoading activity = loading.configurationChange(turned).get();
            // The answer is released only after the turn, so it arrives after the first instance
            // is gone.
            held.countDown();
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(300); // a second lookup, if the turn started one
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            int opened = 0;
            // The loop drains every intent the application saw started, across both activity
            // instances, and counts only BookDetailActivity starts.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                opened += BookDetailActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
            }
            // Exactly one detail screen must open, even though the activity was recreated during
            // the lookup.
            assertEquals(1, opened);
        } finally {
            server.stop();
        }
    }
}
