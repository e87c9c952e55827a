/*
 * These Robolectric tests cover the search screens reached from the Home tab and the Mine tab.
 * Each test drives a screen as a user would: it types into the first EditText found, presses the
 * IME search action, and then reads the started Intent, the page the WebView loaded, or the result
 * list. setUp signs in user 501 and resets that user's entries in the shared ResourceStore to two
 * channels, which the Mine and subscription searches then match by name. Background results are
 * waited on with await, which sleeps and drains the main looper until a condition holds.
 */
package com.elnoren.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.ui.FaxianSearchActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.MineSearchActivity;
import com.elnoren.mobile.main.ui.MineTabRows;
import com.elnoren.mobile.main.ui.MySubDataSearchActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.home.HomeSearchActivity;
import com.elnoren.mobile.resource.home.NewHomeSearchActivity;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J86: Home's searches (in place, with the result page opened, and the knowledge search) and searching my
 * subscriptions from Mine: by name, ignoring case, kept in the history; a result opens; no match shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class MySearchTest {

    /**
     * Runs before every test. The id "501" given to login is the same key passed to replaceAll, so
     * the reset and both inserts act on the signed-in user's list.
     */
    @Before
    public void setUp() {
        UserInfo user = new UserInfo();
        user.setId("501");
        user.setUnitId("9");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        // The store outlives a test (a process-wide DAO): start from no subscriptions.
        ResourceStore.getInstance(RuntimeEnvironment.getApplication()).replaceAll("501", new ArrayList<Resource>());
        // The two names share no word, so each test keyword matches one of them. "TECH" matches
        // only "Tech Daily" once case is ignored, and "sport" matches only "Sports Weekly".
        subscribe(user, "ch1", "Tech Daily");
        subscribe(user, "ch2", "Sports Weekly");
    }

    /**
     * Builds a channel from a uuid, a display name and the fixed category "c1", converts it for
     * the given user and inserts it into the shared store. The uuid is what an opened result
     * carries back, for example "ch1" in findsMySubscriptionByNameKeepsTheKeywordAndOpensIt.
     */
    private static void subscribe(UserInfo user, String uuid, String name) {
        RssChannelInfo channel = new RssChannelInfo();
        channel.setUuid(uuid);
        channel.setChannel(name);
        channel.setCataId("c1");
        ResourceStore.getInstance(RuntimeEnvironment.getApplication()).insert(ResourceConverter.toResource(channel, user));
    }

    /**
     * Polls the condition every 25 ms and runs the queued main-looper tasks after each sleep, so
     * results posted back from background threads get delivered. The last assert checks the
     * condition once more, so running out of tries fails the test instead of returning quietly.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Maps each adapter item, cast to Resource, through ResourceConverter.nameOf, in adapter
     * order. An item of another type throws ClassCastException.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(ResourceConverter.nameOf((Resource) adapter.getItem(i)));
        }
        return names;
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if there is none.
     * Callers call setText on the result right away, so a screen with no field fails with a
     * NullPointerException.
     */
    private static EditText keywordField(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = keywordField(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Home's search entry named so, as a user taps it on the main screen, and the screen named that it opens. */
    private static <T extends Activity> T homeSearch(String label, Class<T> screen) {
        // setup() takes the main screen through create, start and resume, so the Home tab fragment
        // and its view exist before they are searched.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Empties the queue of started intents, so the intent read after the tap is the one the
        // tap started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen starts by itself (its permission request)
        }
        ArrayList<View> entries = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case. So
        // the label "搜索" also collects the "网页搜索" and "知识搜索" entries that the other tests use.
        main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME).getView()
                .findViewsWithText(entries, label, View.FIND_VIEWS_WITH_TEXT);
        for (View entry : entries) {
            // An exact match on the whole text picks the single intended entry among those
            // collected. The cast assumes every view collected is a TextView.
            if (label.equals(((TextView) entry).getText().toString())) {
                entry.performClick();
            }
        }
        // If no entry was clicked, this is null and the next line throws.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building the screen from the started intent itself passes along any extras the main
        // screen put in it.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** J86: Home's search shows the server's page for the keyword as typed ("quantum physics" reached it as "quantum+physics"). */
    @Test
    public void homeSearchShowsThePageForTheKeywordAsTyped() throws Exception {
        // Starts a stub backend. The system property points ApiUrls at it, so the app's requests
        // reach it. The finally block stops it even when an assert fails.
        BackendServer server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        try {
            // Two records on the same path, one whose title matches the keyword and one that does
            // not. The asserts below expect only the first in the page.
            server.addRecord("/apis/home/search", new JSONObject().put("title", "Quantum Physics for All").put("url", "http://books.example/q"));
            server.addRecord("/apis/home/search", new JSONObject().put("title", "Garden Birds").put("url", "http://books.example/b"));
            NewHomeSearchActivity activity = homeSearch("搜索", NewHomeSearchActivity.class);
            // No search action is pressed here, so setting the text alone is expected to load the
            // page into the fragment's WebView.
            keywordField(activity.getWindow().getDecorView()).setText("quantum physics");
            WebView page = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_search).getView();
            String html; // what the page loads
            // The WebView shadow only records the last URL. The test fetches that URL itself to
            // read the HTML the stub returns.
            try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            assertTrue(html.contains("Quantum Physics for All"));
            assertFalse(html.contains("Garden Birds"));
            List<BackendServer.Request> received = server.getReceived();
            // The newest request is the one for the typed text. Its keyword parameter arrives
            // decoded, with a space rather than "+".
            assertEquals("quantum physics", received.get(received.size() - 1).params.get("keyword"));
        } finally {
            server.stop();
        }
    }

    /** J86: the web search opens (it crashed at its start), keeps the keyword and opens the result page for it. */
    @Test
    public void webSearchKeepsTheKeywordAndOpensTheResultPage() throws Exception {
        HomeSearchActivity activity = homeSearch("网页搜索", HomeSearchActivity.class);
        EditText field = activity.findViewById(R.id.et_keyword);
        await(field::isEnabled); // once the history has loaded
        field.setText("quantum physics");
        // Pressing the IME search action submits the keyword. The result is then read as the next
        // intent the screen started.
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        WebViewerParams page = shadowOf(activity).getNextStartedActivity().getParcelableExtra("webViewerParams");
        // Form encoding turns the space into "+", so "quantum physics" becomes
        // keyword=quantum+physics after the server's search path.
        assertEquals(ApiUrls.getServer() + "/apis/home/search?keyword=quantum+physics", page.getUrl());
        assertNotNull(SearchHistoryDb.getInstance(activity).queryByKeyword(1, "quantum physics"));
    }

    /** J86: the knowledge search opens the server's knowledge page for the keyword. */
    @Test
    public void knowledgeSearchOpensTheKnowledgePage() {
        FaxianSearchActivity activity = homeSearch("知识搜索", FaxianSearchActivity.class);
        EditText field = activity.findViewById(R.id.edit_keyword);
        field.setText("quantum physics");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), page.getComponent().getClassName());
        // The knowledge page takes the keyword in the sw parameter, with the same encoding:
        // "quantum physics" becomes sw=quantum+physics.
        assertEquals(ApiUrls.getServer() + "/msearch.jsp?sw=quantum+physics",
                page.<WebViewerParams>getParcelableExtra("webViewerParams").getUrl());
    }

    /**
     * Opens the Mine search through the intent that MineTabRows.tap gives for its row. It then
     * searches in capitals: "TECH" must find "Tech Daily" and nothing else, and the history must
     * keep the keyword exactly as typed.
     */
    @Test
    public void findsMySubscriptionByNameKeepsTheKeywordAndOpensIt() throws Exception {
        MineSearchActivity activity = Robolectric.buildActivity(MineSearchActivity.class,
                MineTabRows.tap("搜索我的内容", MineSearchActivity.class)).setup().get();
        EditText field = keywordField(activity.getWindow().getDecorView());
        field.setText("TECH");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        // The first fragment in the manager is taken to be the result list.
        ListFragment results = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        await(() -> results.getListAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Tech Daily"), names(results.getListAdapter()));
        assertNotNull(SearchHistoryDb.getInstance(activity).queryByKeyword(0, "TECH"));

        ListView list = results.getListView();
        // performItemClick needs only a row view and its position, so the adapter builds a fresh
        // row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertFalse(row.hasExplicitFocusable()); // the list takes a tap only on a row with no focusable child
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(RssChannelContentActivity.class.getName(), open.getComponent().getClassName());
        // The parcelled channel must carry "ch1", the uuid that setUp gave to "Tech Daily".
        assertEquals("ch1", ((RssChannelInfo) open.getParcelableExtra("channelInfo")).getUuid());
    }

    /** J86: a result's stick, move and 删除 options, which nothing here acts on, lie beyond the row's edge. */
    @Test
    public void resultRowsShowNoDeleteThatDoesNothing() throws Exception {
        // Making the activity visible, plus the idle after the results arrive, lets the list lay
        // out real child rows whose window positions can be compared.
        MineSearchActivity activity = Robolectric.buildActivity(MineSearchActivity.class).setup().visible().get();
        EditText field = keywordField(activity.getWindow().getDecorView());
        field.setText("TECH");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        ListFragment results = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        await(() -> results.getListAdapter().getCount() == 1);
        // Runs the layout pass queued when the adapter changed, so getChildAt(0) returns a placed
        // row.
        shadowOf(Looper.getMainLooper()).idle();
        View row = results.getListView().getChildAt(0);
        int[] rowAt = new int[2];
        int[] deleteAt = new int[2];
        row.getLocationInWindow(rowAt);
        row.findViewById(com.elnoren.mobile.R.id.tv_option3).getLocationInWindow(deleteAt);
        // The delete option must start at or beyond the row's right edge. For example, with the
        // row at x 0 and 480 px wide, the option's x must be at least 480, which puts it outside
        // the visible row.
        assertTrue(deleteAt[0] >= rowAt[0] + row.getWidth());
    }

    /**
     * The keyword arrives as "key" inside an "args" bundle, and the screen searches with it on
     * start, with no action pressed. Replacing the text with one that matches nothing must then
     * empty the list.
     */
    @Test
    public void subDataSearchStartsWithTheKeyAndNoMatchShowsNothing() throws Exception {
        Bundle args = new Bundle();
        args.putString("key", "sport");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySubDataSearchActivity.class).putExtra("args", args);
        MySubDataSearchActivity activity = Robolectric.buildActivity(MySubDataSearchActivity.class, intent).setup().get();
        ListFragment results = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Before the first search finishes, the list may have no adapter yet, so the null check
        // comes before getCount.
        await(() -> results.getListAdapter() != null && results.getListAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Sports Weekly"), names(results.getListAdapter()));

        // The field is looked for inside the result fragment's view, not the whole window.
        keywordField(results.getView()).setText("nothing like it");
        await(() -> results.getListAdapter().getCount() == 0);
    }
}
