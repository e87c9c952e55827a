/*
 * Robolectric tests drive the newspaper screens against a stub backend that serves area, channel
 * and hot or all list records. setUp starts the stub, points the app's API base URL at it through
 * a system property, seeds one area and two channels, and logs in as the stub's account; tearDown
 * stops the stub after each test. Each test builds an activity, then polls with await until the
 * background loads have reached the views. It finds the area list with findList and reads a tab's
 * papers with tabPapers, then checks the text, layout, navigation or subscription state.
 */
package com.elnoren.mobile.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.newspaper.ui.ContentCenterNPTabActivity;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Newspapers by area, hot and all: the areas listed, an area's papers loaded when it opens, a paper opened. */
@RunWith(RobolectricTestRunner.class)
public class NewspaperTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The stub is built with an account name, a password and a unit name; the user id and unit
        // id read back from it below are the ones the login uses.
        server = BackendServer.start("ann", "secret", "Unit");
        // The base URL must be set before any activity is built, so every request in the test goes
        // to this stub.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // This area's group row is expected to read "Coast (1)": its name, then its count in
        // brackets.
        server.addRecord("/apis/content/areaList", new JSONObject().put("areaId", 7).put("areaName", "Coast").put("paperSize", 1));
        // Only this channel has area 7, so opening the Coast area lists one paper; the area 8
        // channel below must not show up there.
        server.addRecord("/apis/content/channel", new JSONObject().put("areaId", "7").put("dxid", "np1").put("npName", "Evening Post"));
        server.addRecord("/apis/content/channel", new JSONObject().put("areaId", "8").put("dxid", "np2").put("npName", "Hill Times"));
        UserInfo user = new UserInfo();
        user.setId(server.getUser("ann").getString("uid"));
        user.setUnitId(server.getUser("ann").getString("fid"));
        // Logs in with ids taken from the stub's own account record, so requests the app makes for
        // this user match it; the second argument is null.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition every 25 ms and idles the main looper each time. The final assertTrue
     * fails the test if the condition never turned true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            // Main-looper tasks that background loads post to update views run only when the
            // looper is idled here; without this the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first, children in index order, so it returns the first ExpandableListView it finds.
     * It returns null when none is attached yet, which the callers' null checks allow for.
     */
    private static ExpandableListView findList(View view) {
        if (view instanceof ExpandableListView) {
            return (ExpandableListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ExpandableListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** J77: the newspapers, reached by 报纸 on the Home tile 我的报纸, list the areas, an area its papers, which open. */
    @Test
    public void areaTabListsAreasAndOpensAPaper() throws Exception {
        // Follows the real route: a MyNewspapers activity opened as from the home tile, then its
        // 报纸 button tapped. The intent that tap starts is what opens the tab activity below.
        Intent papers = MarketSubscriptionTest.tapButton(Robolectric.buildActivity(com.elnoren.mobile.main.home.ui.MyNewspapers.class,
                MarketSubscriptionTest.fromHomeTile(R.string.site_id_my_newspaper, "我的报纸")).setup().get(), "报纸");
        ContentCenterNPTabActivity activity = Robolectric.buildActivity(ContentCenterNPTabActivity.class, papers).setup().get();
        // The null check comes first, because the list exists only once the area tab is laid out.
        // The group count turns 1 only when the single area record has arrived.
        await(() -> findList(activity.getWindow().getDecorView()) != null
                && findList(activity.getWindow().getDecorView()).getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListView list = findList(activity.getWindow().getDecorView());
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Each group row is built fresh from the adapter with no view to reuse, and is read as a
        // TextView.
        assertEquals("Coast (1)", ((TextView) adapter.getGroupView(0, false, null, list)).getText().toString());

        // Expanding the group starts the load of its papers, so the child count is polled rather
        // than read at once.
        list.expandGroup(0);
        // The papers of the area, then the "more" row.
        await(() -> adapter.getChildrenCount(0) == 2);
        assertEquals("Evening Post", ((TextView) adapter.getChildView(0, 0, false, null, list)).getText().toString());

        // Clicks the flat position of the first child (group 0, child 0), passing a null view and
        // id 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // The shadow records the started intent without launching it, so its target and extras can
        // be checked.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(RssChannelContentActivity.class.getName(), open.getComponent().getClassName());
        // The parcelable channel info carries the record's dxid as its uuid.
        assertEquals("np1", ((RssChannelInfo) open.getParcelableExtra("channelInfo")).getUuid());
    }
    /** The tab strip marks the current tab (its centre title, 地区 at the start) apart from the strip (J77). */
    @Test
    public void currentTabIsMarkedOnTheStrip() throws Exception {
        // Built with no intent, the activity opens on its first tab.
        ContentCenterNPTabActivity activity = Robolectric.buildActivity(ContentCenterNPTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup strip = activity.findViewById(R.id.pagerTitle);
        // Child 1 of the strip is the centre title.
        TextView current = (TextView) strip.getChildAt(1);
        assertEquals("地区", current.getText().toString());
        // Compares the fill colours of the drawables currently shown by the strip and the title;
        // both are cast to GradientDrawable.
        assertNotEquals(((GradientDrawable) strip.getBackground().getCurrent()).getColor().getDefaultColor(),
                ((GradientDrawable) current.getBackground().getCurrent()).getColor().getDefaultColor());
    }

    /** J77: the newspaper tabs' lists reach down to the title at the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void paperTabsReachTheScreensFoot() {
        ContentCenterNPTabActivity activity = Robolectric.buildActivity(ContentCenterNPTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View pager = activity.findViewById(R.id.pager);
        View screen = activity.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        pager.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        // The pager's bottom plus the title's height must equal the bottom of the content area. So
        // under the pager there is room for the title's height and nothing more.
        assertEquals(content[1] + screen.getHeight(), at[1] + pager.getHeight() + activity.findViewById(R.id.tvTitle).getHeight());
    }

    /** An area's own paper list (its "more" row) lists its papers, and its back arrow leaves it for the areas (J77). */
    @Test
    public void areasPaperListBackArrowLeavesIt() throws Exception {
        Bundle area = new Bundle();
        area.putInt("areaId", 7);
        area.putString("areaName", "Coast");
        // The area travels as a Bundle under the "bundle" extra, holding its int id and its name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NPCommonListFragmentActivity.class).putExtra("bundle", area);
        NPCommonListFragmentActivity activity = Robolectric.buildActivity(NPCommonListFragmentActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Footer rows are subtracted so that only the papers are counted; area 7 has one.
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        GroupTestSupport.tap(activity.findViewById(R.id.btnBack));
        // isFinishing is true once the back arrow has called finish on the activity.
        assertTrue(activity.isFinishing());
    }

    /** J77: the hot tab's papers reach their page's foot over the views under them (they stood in a 200 dp strip, the page under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void hotTabPapersReachTheirPagesFoot() throws Exception {
        server.addRecord("/apps/newspaper/hot", new JSONObject().put("dxid", "np2").put("npName", "Hill Times"));
        ContentCenterNPTabActivity activity = Robolectric.buildActivity(ContentCenterNPTabActivity.class).setup().get();
        // The extra idle after the wait lets the filled list lay out before positions and heights
        // are read.
        await(() -> tabPapers(activity, "hot").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the list fragment whose requestUrl argument ends in /hot.
        ListView list = ((ListFragment) activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ListFragment
                && f.getArguments().getString("requestUrl").endsWith("/hot")).findFirst().get()).getListView();
        View pager = activity.findViewById(R.id.pager);
        int[] at = new int[2], page = new int[2];
        list.getLocationInWindow(at);
        pager.getLocationInWindow(page);
        // The foot starts at the list's bottom in window coordinates.
        int foot = at[1] + list.getHeight();
        ViewGroup column = (ViewGroup) list.getParent();
        for (int i = column.indexOfChild(list) + 1; i < column.getChildCount(); i++) { // the views under the list
            // GONE siblings take no space, so they add 0. The check assumes the list's siblings
            // are stacked under it in a column.
            foot += column.getChildAt(i).getVisibility() == View.GONE ? 0 : column.getChildAt(i).getHeight();
        }
        // For example, a pager from y=100 to y=600 holding a list that ends at 552 above a 48 px
        // visible view passes, since 552 + 48 = 600.
        assertEquals(page[1] + pager.getHeight(), foot);
    }

    /** A paper subscribed in the hot tab reads 取消订阅 there when the newspapers open again (J77). */
    @Test
    public void subscribedPaperReadsSoWhenTheNewspapersOpenAgain() throws Exception {
        server.addRecord("/apps/newspaper/hot", new JSONObject().put("dxid", "np2").put("npName", "Hill Times"));
        // The service is created and handed to the shared helper before any activity is built, so
        // it is in place when the subscribe click runs.
        RssSubscriptionTest.bind(ResourceCloudService.class, Robolectric.buildService(ResourceCloudService.class).create().get());
        // The first pass expects 订阅 and clicks it. The second pass builds a new activity and
        // expects 取消订阅, so the subscription must outlive the first activity.
        for (String label : new String[]{"订阅", "取消订阅"}) {
            ContentCenterNPTabActivity activity = Robolectric.buildActivity(ContentCenterNPTabActivity.class).setup().get();
            await(() -> tabPapers(activity, "hot").size() == 1);
            ListView list = ((ListFragment) activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ListFragment
                    && f.getArguments().getString("requestUrl").endsWith("/hot")).findFirst().get()).getListView();
            // The row is built fresh from the adapter, so its button text reflects the adapter's
            // current state.
            Button subscribe = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_action);
            assertEquals(label, subscribe.getText().toString());
            if (label.equals("订阅")) {
                subscribe.performClick();
            }
        }
    }

    /** A paper subscribed in the hot tab is marked 已订阅 in its area of the area tab when the newspapers open again (J77). */
    @Test
    public void paperSubscribedInHotTabIsMarkedInItsArea() throws Exception {
        // The hot record uses np1, the paper in area 7, so the same paper appears in both tabs.
        server.addRecord("/apps/newspaper/hot", new JSONObject().put("dxid", "np1").put("npName", "Evening Post"));
        RssSubscriptionTest.bind(ResourceCloudService.class, Robolectric.buildService(ResourceCloudService.class).create().get());
        ContentCenterNPTabActivity hot = Robolectric.buildActivity(ContentCenterNPTabActivity.class).setup().get();
        await(() -> tabPapers(hot, "hot").size() == 1);
        ListView hotList = ((ListFragment) hot.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ListFragment
                && f.getArguments().getString("requestUrl").endsWith("/hot")).findFirst().get()).getListView();
        // Subscribes through the first activity. A second activity is then built and must read the
        // subscription in the area tab.
        hotList.getAdapter().getView(0, null, hotList).findViewById(R.id.btn_action).performClick();

        ContentCenterNPTabActivity activity = Robolectric.buildActivity(ContentCenterNPTabActivity.class).setup().get();
        await(() -> findList(activity.getWindow().getDecorView()) != null
                && findList(activity.getWindow().getDecorView()).getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListView list = findList(activity.getWindow().getDecorView());
        list.expandGroup(0);
        await(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
        // The subscribed paper's row reads its name with the (已订阅) suffix.
        assertEquals("Evening Post (已订阅)", ((TextView) list.getExpandableListAdapter().getChildView(0, 0, false, null, list)).getText().toString());
    }

    /** An area opened, closed and opened again before its papers arrive lists each paper once (J77; they were listed twice). */
    @Test
    public void areaReopenedWhileItsPapersLoadListsThemOnce() throws Exception {
        // Channel answers are held until the latch is counted down, so both expansions below
        // happen before any paper arrives.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/content/channel");
        ContentCenterNPTabActivity activity = Robolectric.buildActivity(ContentCenterNPTabActivity.class).setup().get();
        await(() -> findList(activity.getWindow().getDecorView()) != null
                && findList(activity.getWindow().getDecorView()).getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListView list = findList(activity.getWindow().getDecorView());
        // Expand, collapse and expand all run while the first load is still held.
        list.expandGroup(0);
        list.collapseGroup(0);
        list.expandGroup(0);
        release.countDown();
        // The condition is at least 2, not exactly 2, so a duplicated list (3 rows) also ends the
        // wait and fails at the assertion below.
        await(() -> list.getExpandableListAdapter().getChildrenCount(0) >= 2);
        for (int i = 0; i < 40; i++) { // a second load, if one went out, comes in meanwhile
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The paper, then the "more" row.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
    }

    /** The papers a list tab shows, by the address tail its tab was given ("hot", "all"). */
    private static List<String> tabPapers(ContentCenterNPTabActivity activity, String tab) {
        // Returns an empty list when no matching fragment is attached yet, so callers poll on its
        // size.
        List<String> names = new ArrayList<String>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NPCommonListFragmentActivity.ChannelListFragment
                    && fragment.getArguments().getString("requestUrl").endsWith("/" + tab)) {
                ListAdapter adapter = ((NPCommonListFragmentActivity.ChannelListFragment) fragment).getListAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    // The channel name is expected to equal the record's npName.
                    names.add(((RssChannelInfo) adapter.getItem(i)).getChannel());
                }
            }
        }
        // When several fragments match the same tail, their papers are joined in fragment order.
        return names;
    }

    /**
     * The hot tab gets one record and the all tab gets two, so each tab's list must come from its
     * own address.
     */
    @Test
    public void hotAndAllTabsListTheirPapers() throws Exception {
        server.addRecord("/apps/newspaper/hot", new JSONObject().put("dxid", "np2").put("npName", "Hill Times"));
        server.addRecord("/apps/newspaper/all", new JSONObject().put("dxid", "np1").put("npName", "Evening Post"));
        server.addRecord("/apps/newspaper/all", new JSONObject().put("dxid", "np2").put("npName", "Hill Times"));
        ContentCenterNPTabActivity activity = Robolectric.buildActivity(ContentCenterNPTabActivity.class).setup().get();
        // Waits for both tabs together, since their loads can finish in either order.
        await(() -> tabPapers(activity, "hot").size() == 1 && tabPapers(activity, "all").size() == 2);
        assertEquals("Hill Times", tabPapers(activity, "hot").get(0));
        // The all tab's first item is the first of its two records added.
        assertEquals("Evening Post", tabPapers(activity, "all").get(0));
    }
}
