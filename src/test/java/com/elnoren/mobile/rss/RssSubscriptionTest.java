/*
 * Drives the RSS market screens end to end under Robolectric, against a stub backend server that
 * each test starts afresh. setUp gives the server one market catalogue, two channels in different
 * catalogues and one item for the first channel. It also logs a user in, empties that user's
 * stored subscriptions and registers the binders of two bound services. Each test then builds
 * every screen from the intent the previous screen started, and uses await to wait for background
 * loads. The helpers read and click list rows through their adapters, and findListIn searches the
 * view tree for the subscriptions list.
 */
package com.elnoren.mobile.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.main.subscribemarket.ui.RssContentCenterResourceActivity;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.main.ui.SubscriptionActivity;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.rss.ui.RssChannelContentReadActivity;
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

import java.util.function.BooleanSupplier;

/** The RSS market: a catalogue's channels, a channel's items, subscribing one and finding it in my subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class RssSubscriptionTest {
    /**
     * Its records answer the app's requests, and it keeps each request it received so tests can
     * assert on them.
     */
    private BackendServer server;
    /**
     * The stub user's uid, read from the server so the owner parameter of the add request can be
     * matched.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        // Points the app's API base at this server; this must happen before any activity or
        // service is built, or their requests would go elsewhere.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // Exactly one market catalogue, c1, so the market list is expected to have one row.
        server.addRecord("/apis/subscription/rssMarket", new JSONObject().put("cataId", "c1").put("cataName", "科技"));
        // Only ch1 is in catalogue c1, so the channel list of c1 should hold one row; ch2 is in c2
        // and is used directly by emptyChannelSaysSo.
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", "c1").put("uuid", "ch1").put("channel", "Tech Daily"));
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", "c2").put("uuid", "ch2").put("channel", "Sports"));
        // The only item record, and it belongs to ch1; ch2 has none, which is what makes its page
        // empty.
        server.addRecord("/apps/rss/channelItems", new JSONObject().put("chnlUuid", "ch1").put("id", "i1")
                .put("title", "New phones").put("link", "http://news.example/1"));
        // The logged-in user is built from the server's own record, so its id and unit id match
        // what the server checks on requests.
        uid = server.getUser("ann").getString("uid");
        UserInfo user = new UserInfo();
        user.setId(uid);
        user.setName("ann");
        user.setUnitId(server.getUser("ann").getString("fid"));
        // Login has to come before any activity is built, because the screens load data as this
        // user.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        // The store outlives a test (a process-wide DAO): start from no subscriptions.
        com.elnoren.mobile.resource.db.ResourceStore.getInstance(RuntimeEnvironment.getApplication())
                .replaceAll(user.getId(), new java.util.ArrayList<com.elnoren.mobile.resource.Resource>());
        // Makes a bindService for ResourceCloudService connect to this created instance's binder.
        bind(ResourceCloudService.class, Robolectric.buildService(ResourceCloudService.class).create().get());
        bind(AccountService.class, Robolectric.buildService(AccountService.class).create().get());
    }

    /** The host's part of binding: a bound service of the class hands out its binder. */
    static void bind(Class<?> type, android.app.Service service) {
        // An explicit intent for the class; a later bindService with an equal intent receives the
        // registered binder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // The binder comes from calling the service's own onBind with that same intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }

    @After
    public void tearDown() {
        // Each test stops its server here, so the next test starts with fresh records and a fresh
        // received list.
        server.stop();
    }

    /**
     * Each round sleeps and then idles the main looper, so callbacks posted by background loads
     * run before the condition is checked again. The loop stops as soon as the condition holds,
     * and the final assert fails the test if it never does.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds a fresh row view from the adapter with no view to recycle, and reads its text; this
     * assumes the row view is a TextView.
     */
    private static String textAt(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // Passes a freshly built row view, with the position used as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Walks market, then catalogue, then channel. Robolectric only records started activities, so
     * each next screen is built from the intent taken from the previous one. It returns the page
     * of ch1.
     */
    private RssChannelContentActivity openChannelFromMarket() throws Exception {
        RssSubscribeMarketActivity market = Robolectric.buildActivity(RssSubscribeMarketActivity.class).setup().get();
        // Runs the work posted during setup so the market's fragment exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the market's first fragment is its list page.
        ListFragment page = (ListFragment) market.getSupportFragmentManager().getFragments().get(0);
        // The adapter may still be null while the catalogue list loads, so it is checked first.
        await(() -> page.getListAdapter() != null && page.getListAdapter().getCount() == 1);
        assertEquals("科技", textAt(page.getListView(), 0));
        click(page.getListView(), 0);

        Intent cata = shadowOf(market).getNextStartedActivity();
        assertEquals(RssContentCenterResourceActivity.class.getName(), cata.getComponent().getClassName());
        RssContentCenterResourceActivity center = Robolectric.buildActivity(RssContentCenterResourceActivity.class, cata).setup().get();
        ListView channels = center.findViewById(R.id.lvContent);
        // Footer views are counted by the adapter, so they are subtracted; the remaining single
        // row is ch1.
        await(() -> channels.getAdapter().getCount() - channels.getFooterViewsCount() == 1);
        click(channels, 0);

        Intent open = shadowOf(center).getNextStartedActivity();
        assertEquals(RssChannelContentActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(RssChannelContentActivity.class, open).setup().get();
    }

    @Test
    public void subscribesChannelFromMarketAndListsItInMySubscriptions() throws Exception {
        RssChannelContentActivity channel = openChannelFromMarket();
        assertEquals("Tech Daily", ((TextView) channel.findViewById(R.id.tvTitle)).getText().toString());
        ListView items = channel.findViewById(R.id.lv_items);
        await(() -> items.getAdapter().getCount() == 1);
        assertEquals("New phones", textAt(items, 0));

        Button subscribe = channel.findViewById(R.id.btnRight);
        assertTrue(subscribe.isEnabled());
        // The next assertion checks the button right after the click, before any server answer has
        // been processed.
        subscribe.performClick();
        assertFalse(subscribe.isEnabled());
        // Waits until the server has received an add for ch1 whose owner is this user.
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/resource/add")
                && "ch1".equals(r.params.get("key")) && uid.equals(r.params.get("owner"))));

        // setUp emptied the store, so a single row on this screen can only be the channel just
        // subscribed.
        SubscriptionActivity mine = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        await(() -> {
            // findList returns null until the list view is in the window, so null counts as not
            // loaded yet.
            ListView list = findList(mine);
            return list != null && list.getAdapter().getCount() == 1;
        });
        assertEquals("Tech Daily", textAt(findList(mine), 0));
        click(findList(mine), 0);
        Intent reopen = shadowOf(mine).getNextStartedActivity();
        assertEquals(RssChannelContentActivity.class.getName(), reopen.getComponent().getClassName());
        // J75: the subscribed channel's page says so
        Button again = Robolectric.buildActivity(RssChannelContentActivity.class, reopen).setup().get().findViewById(R.id.btnRight);
        assertEquals("已订阅", again.getText().toString());
    }

    /** J75: a channel subscribed and left by Back while Android had rebuilt its catalogue (its list loading again) closed the app. */
    @Test
    public void channelSubscribedWhileItsCatalogueWasRebuiltLeavesTheAppOpen() throws Exception {
        RssSubscribeMarketActivity market = Robolectric.buildActivity(RssSubscribeMarketActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment page = (ListFragment) market.getSupportFragmentManager().getFragments().get(0);
        await(() -> page.getListAdapter() != null && page.getListAdapter().getCount() == 1);
        click(page.getListView(), 0);
        // Kept as a controller so this same catalogue screen can be recreated later in the test.
        org.robolectric.android.controller.ActivityController<RssContentCenterResourceActivity> center =
                Robolectric.buildActivity(RssContentCenterResourceActivity.class, shadowOf(market).getNextStartedActivity()).setup();
        ListView channels = center.get().findViewById(R.id.lvContent);
        await(() -> channels.getAdapter().getCount() - channels.getFooterViewsCount() == 1);
        click(channels, 0);
        Intent open = shadowOf(center.get()).getNextStartedActivity();
        RssChannelContentActivity channel = Robolectric.buildActivity(RssChannelContentActivity.class, open).setup().get();
        channel.findViewById(R.id.btnRight).performClick();
        // Waits only for the add to reach the server, before Back leaves the channel page.
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/resource/add")));
        channel.onBackPressed();

        // Holds the server's catalogue answers until the latch is counted down, so the rebuilt
        // screen's list is still loading when the result arrives.
        java.util.concurrent.CountDownLatch slow = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/content/cata");
        // Destroys and rebuilds the catalogue activity, as Android does when it rebuilds a screen.
        RssContentCenterResourceActivity rebuilt = center.recreate().get();
        // Hands the channel page's result code and intent to the rebuilt screen while its list is
        // still loading.
        shadowOf(rebuilt).receiveResult(open, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        // Releases the held answer so the rebuilt list can finish loading.
        slow.countDown();
        ListView again = rebuilt.findViewById(R.id.lvContent);
        await(() -> again.getAdapter().getCount() - again.getFooterViewsCount() == 1);
        assertFalse(rebuilt.isFinishing());
        // The reloaded row's action button shows 取消订阅, so the subscription made earlier is
        // reflected in the reloaded list.
        assertEquals("取消订阅", ((Button) again.getAdapter().getView(0, null, again).findViewById(R.id.btn_action)).getText().toString());
    }

    /** J75: the Home tile 网络阅读 leads by 网络阅读市场 to the network-reading market and its catalogues. */
    @Test
    public void myRssLeadsToTheNetworkReadingMarket() throws Exception {
        // Builds MyRss with the intent from the Home tile and taps its 网络阅读市场 button; the market
        // screen is then built from the intent that tap returns.
        Intent intent = MarketSubscriptionTest.tapButton(Robolectric.buildActivity(com.elnoren.mobile.main.home.ui.MyRss.class,
                MarketSubscriptionTest.fromHomeTile(R.string.site_id_rss, "网络阅读")).setup().get(), "网络阅读市场");
        RssSubscribeMarketActivity market = Robolectric.buildActivity(RssSubscribeMarketActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment page = (ListFragment) market.getSupportFragmentManager().getFragments().get(0);
        await(() -> page.getListAdapter() != null && page.getListAdapter().getCount() == 1);
        assertEquals("科技", textAt(page.getListView(), 0));
    }

    @Test
    public void channelItemOpensItsArticle() throws Exception {
        RssChannelContentActivity channel = openChannelFromMarket();
        ListView items = channel.findViewById(R.id.lv_items);
        await(() -> items.getAdapter().getCount() == 1);
        click(items, 0);
        // A tap on the item starts the reading screen, with the item's link and title passed as
        // extras.
        Intent read = shadowOf(channel).getNextStartedActivity();
        assertEquals(RssChannelContentReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("http://news.example/1", read.getStringExtra("link"));
        assertEquals("New phones", read.getStringExtra("title"));
    }

    /** J75: the article stays in the reading screen; a page with no client of its own hands redirects and links to a browser. */
    @Test
    public void articleLinksOpenInTheReadingScreen() {
        // Built directly from extras, so this test needs no market navigation and no server data.
        Intent read = new Intent(RuntimeEnvironment.getApplication(), RssChannelContentReadActivity.class)
                .putExtra("id", "i1").putExtra("title", "New phones").putExtra("link", "http://news.example/1");
        WebView page = Robolectric.buildActivity(RssChannelContentReadActivity.class, read).setup().get().findViewById(R.id.webview);
        // The item's link is loaded as soon as the screen is created.
        assertEquals("http://news.example/1", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getWebViewClient());
        // A false answer means the WebView loads the address itself instead of handing it to
        // another app.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example/1"));
    }

    @Test
    public void emptyChannelSaysSo() throws Exception {
        // ch2 has no item records on the server, so loading its items yields an empty list.
        RssChannelInfo info = new RssChannelInfo();
        info.setUuid("ch2");
        info.setChannel("Sports");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RssChannelContentActivity.class)
                .putExtra("channelInfo", info).putExtra("position", 0);
        RssChannelContentActivity channel = Robolectric.buildActivity(RssChannelContentActivity.class, open).setup().get();
        TextView prompt = channel.findViewById(R.id.tv_prompt_message);
        // The prompt only becomes visible after the empty load has finished, hence the wait.
        await(() -> prompt.getVisibility() == android.view.View.VISIBLE);
        assertEquals("暂无内容", prompt.getText().toString());
    }

    private static ListView findList(SubscriptionActivity activity) {
        // Searches from the window's decor view, so the list is found wherever the screen's layout
        // puts it.
        return findListIn(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none.
     */
    private static ListView findListIn(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListIn(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
