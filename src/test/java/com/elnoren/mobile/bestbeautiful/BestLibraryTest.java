/*
 * Robolectric tests that drive the contest screen against a stub backend signed in as "ann", with
 * the app pointed at that backend through a system property. Each test opens the screen in one of
 * two ways: directly, with an intent carrying the works address, or from a Home tile through
 * AppLauncher. It then polls until the count label stops showing its loading text. Views are found
 * by their position in the screen's root column: child 1 is the count label, 2 the list, 3 to 7
 * the form fields and 8 the hand-in button. Assertions read list items, toasts and the requests
 * the server recorded.
 */
package com.elnoren.mobile.bestbeautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.bestbeautiful.ui.BestBeatifulLibActivity;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** J98: the contest tile lists the works handed in, takes a new one, and says so when the page can't be had. */
@RunWith(RobolectricTestRunner.class)
public class BestLibraryTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and tearDown stops it, so records and received requests
        // never carry over between tests.
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 2400 rounds of 25 ms, about 60 s; the sleep lets background work finish and the
        // idle delivers its results to the views.
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) { // AsyncTask.execute queues behind earlier tasks
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold once the rounds run out.
        assertTrue(done.getAsBoolean());
    }

    /** Opened the way AppLauncher opens the tile, with the tile's address. */
    private TextView open(String url) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BestBeatifulLibActivity.class).putExtra("url", url);
        BestBeatifulLibActivity activity = Robolectric.buildActivity(BestBeatifulLibActivity.class, intent).setup().get();
        // The content frame's first child is the screen's root column, which both helpers index by
        // position.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView count = (TextView) root.getChildAt(1);
        // The label leaves its loading text either for a count or for the failure text, so both
        // outcomes end the wait.
        await(() -> !count.getText().toString().startsWith("正在加载"));
        return count;
    }

    @Test
    public void listsTheWorksHandedIn() throws Exception {
        server.addRecord("/apis/bestlib/works", new JSONObject().put("content", "Reading room at dawn").put("displayName", "ann"));
        server.addRecord("/apis/bestlib/works", new JSONObject().put("content", "The old stacks").put("displayName", "bob"));
        TextView count = open(server.getBaseUrl() + "/apis/bestlib/works");
        // Two records added above give two works in all and two on this page.
        assertEquals("共 2 件作品，本页 2 件", count.getText().toString());
        ListView works = (ListView) ((ViewGroup) count.getParent()).getChildAt(2);
        // Each list item joins the work's content and its sender's displayName with a newline.
        assertEquals("Reading room at dawn\nann", works.getAdapter().getItem(0));
    }

    /** The contest screen as the Home tile opens it, loaded; its views in their column. */
    private ViewGroup openFromTile() throws InterruptedException {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo tile = new AppInfo();
        tile.setAppId(home.getString(R.string.site_id_best_library));
        tile.setName("最美图书馆");
        tile.setUrl(server.getBaseUrl() + "/apis/bestlib/works");
        tile.setAvailable(1);
        new AppLauncher(home).launchApp(tile);
        // The intent the launcher started from the home activity is replayed here, so the screen
        // receives exactly the extras the launcher put in.
        Activity contest = Robolectric.buildActivity(BestBeatifulLibActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) contest.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> !((TextView) root.getChildAt(1)).getText().toString().startsWith("正在加载"));
        return root;
    }

    /** Fills the form's fields (the work, name, unit, phone, email) in order and hands the work in. */
    private static void handIn(ViewGroup root, String... fields) {
        // Fields fill children 3 onward in order; passing fewer leaves the later fields empty.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) root.getChildAt(3 + i)).setText(fields[i]);
        }
        root.getChildAt(8).performClick();
    }

    /** J98: a work handed in from the contest tile reaches the server and joins the list. */
    @Test
    public void workHandedInJoinsTheList() throws Exception {
        ViewGroup root = openFromTile();
        // The email is left empty yet the work is still accepted.
        handIn(root, "Reading room at dawn", "ann", "Library", "555-0101", "");
        await(() -> "共 1 件作品，本页 1 件".equals(((TextView) root.getChildAt(1)).getText().toString()));
        assertEquals("投稿成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Reading room at dawn\nann", ((ListView) root.getChildAt(2)).getAdapter().getItem(0));
        // The phone number in a submit body shows the form's fields reached the server.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apps/best/submit") && r.body.contains("555-0101")));
    }

    /** J98: a work without its sender's unit and phone is refused before anything is sent. */
    @Test
    public void workWithoutTheSendersDetailsIsRefused() throws Exception {
        ViewGroup root = openFromTile();
        handIn(root, "Reading room at dawn", "ann");
        // A refusal changes nothing on the server, so the test waits for the toast instead.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("填写个人信息不完整", ShadowToast.getTextOfLatestToast());
        assertFalse(server.getReceived().stream().anyMatch(r -> r.path.equals("/apps/best/submit")));
    }

    @Test
    public void unreachableServerShowsTheFailure() throws Exception {
        String url = server.getBaseUrl() + "/apis/bestlib/works";
        // The address is taken while the server runs, then the server is stopped so the load has
        // nothing to reach.
        server.stop();
        assertEquals("加载失败", open(url).getText().toString());
    }
}
