package com.elnoren.mobile.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.main.subscribemarket.ui.AppSubscribeMarketActivity;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.main.subscribemarket.ui.RssContentCenterResourceActivity;
import com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity;
import com.elnoren.mobile.resource.market.ResourceMarketActivity;
import com.elnoren.mobile.webapp.jsprotocal.SubscriptionMarketExecutor;
import com.elnoren.mobile.main.home.ui.MyNewspapers;
import com.elnoren.mobile.main.home.ui.MyRss;
import com.elnoren.mobile.main.ui.MainScreenTest;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.SubscriptionActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.db.ResourceStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The app and newspaper markets (the app market opened from the Home tab's "+" menu): a row's subscribe button subscribes the app or paper for the user. */
@RunWith(RobolectricTestRunner.class)
public class MarketSubscriptionTest {
    private BackendServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        uid = server.getUser("ann").getString("uid");
        UserInfo user = new UserInfo();
        user.setId(uid);
        user.setName("ann");
        user.setPuid(server.getUser("ann").getString("puid"));
        user.setUnitId(server.getUser("ann").getString("fid"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        // The store outlives a test (a process-wide DAO): start from no subscriptions.
        ResourceStore.getInstance(RuntimeEnvironment.getApplication()).replaceAll(uid, new ArrayList<Resource>());
        RssSubscriptionTest.bind(ResourceCloudService.class, Robolectric.buildService(ResourceCloudService.class).create().get());
        RssSubscriptionTest.bind(AccountService.class, Robolectric.buildService(AccountService.class).create().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the market page's one row and taps its subscribe button; gives the row. */
    private static View subscribeFirstRow(FragmentActivity market, String name) throws InterruptedException {
        Button subscribe = firstRow(market, name).findViewById(R.id.btn_action);
        assertEquals("订阅", subscribe.getText().toString());
        subscribe.performClick();
        return firstRow(market, name);
    }

    private static View firstRow(FragmentActivity market, String name) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment page = (ListFragment) market.getSupportFragmentManager().getFragments().get(0);
        await(() -> page.getListAdapter() != null && page.getListAdapter().getCount() == 1);
        ListView list = page.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        return row;
    }

    private static ResourceMarketActivity marketFromWebPage() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SubscriptionMarketExecutor(page, null).handleCall("");
        return Robolectric.buildActivity(ResourceMarketActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    private void awaitAdded(String key) throws InterruptedException {
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/resource/add")
                && key.equals(r.params.get("key")) && uid.equals(r.params.get("owner"))));
    }

    /** On the main screen, the Home tab's "+" menu item "app market": gives the intent it started. */
    private static Intent appMarketFromHomeMenu() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = MainScreenTest.homeMenu(main, R.string.app_market_title);
        assertEquals(AppSubscribeMarketActivity.class.getName(), market.getComponent().getClassName());
        return market;
    }

    /** J7, J75: an app subscribed in the app market of Home's "+" menu is a Home tile on the way back, and opens there. */
    @Test
    public void appSubscribedInTheMarketIsAHomeTileThatOpens() throws Exception {
        String appCata = RuntimeEnvironment.getApplication().getString(R.string.app_cataid_app);
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", appCata).put("aid", "a7").put("appId", "a7")
                .put("name", "Library").put("url", "http://example.org/library").put("available", 1));
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        subscribeFirstRow(Robolectric.buildActivity(AppSubscribeMarketActivity.class,
                MainScreenTest.homeMenu(main.get(), R.string.app_market_title)).setup().get(), "Library");
        main.pause().resume(); // back from the market
        assertEquals(java.util.Collections.singletonList("Library"), MainScreenTest.homeTiles(main.get()));
        MainScreenTest.tapTile(main.get(), "Library");
        Intent web = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("http://example.org/library", ((WebViewerParams) web.getParcelableExtra("webViewerParams")).getUrl());
    }

    /**
     * The signed-in user's Home tile of the app with that site id, her one subscription, tapped on the main screen: gives
     * the screen it started.
     */
    public static Intent fromHomeTile(int siteId, String name) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The store outlives a test (a process-wide DAO): the tile is her one subscription.
        ResourceStore.getInstance(app).replaceAll(LoginSession.getInstance(app).getUid(), new ArrayList<Resource>());
        com.elnoren.mobile.app.AppInfo tile = new com.elnoren.mobile.app.AppInfo();
        tile.setAid(app.getString(siteId));
        tile.setAppId(app.getString(siteId));
        tile.setName(name);
        tile.setAvailable(1);
        MainScreenTest.subscribe(tile);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MainScreenTest.tapTile(main, name);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The button of that text tapped on the screen: gives the screen it started. */
    public static Intent tapButton(Activity screen, String text) {
        ArrayList<View> buttons = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
        buttons.stream().filter(b -> b instanceof Button && text.contentEquals(((Button) b).getText())).findFirst().get().performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** J75, J76, J77: a paper subscribed in the newspaper market of the Home tile 我的报纸 is listed there once synced with the server. */
    @Test
    public void paperSubscribedInTheMarketOfMyNewspapersIsListedThere() throws Exception {
        server.addRecord("/apis/content/newspapers", new JSONObject().put("dxid", "np9").put("npName", "Morning Star"));
        // The collections outlive a test (a process-wide DAO): the paper is not hers yet.
        com.elnoren.mobile.rss.dao.RssCollectionsDao.getInstance(RuntimeEnvironment.getApplication())
                .delete("np9", server.getUser("ann").getString("fid"), uid);
        ResourceCloudService cloud = Robolectric.buildService(ResourceCloudService.class).create().get();
        RssSubscriptionTest.bind(ResourceCloudService.class, cloud);
        Intent mine = fromHomeTile(R.string.site_id_my_newspaper, "我的报纸");
        MyNewspapers papers = Robolectric.buildActivity(MyNewspapers.class, mine).setup().get();
        Intent market = tapButton(papers, "报纸市场");
        subscribeFirstRow(Robolectric.buildActivity(NpSubscribeMarketActivity.class, market).setup().get(), "Morning Star");
        awaitAdded("np9");
        awaitPosted(cloud);

        ArrayList<View> rows = new ArrayList<View>();
        MyNewspapers again = Robolectric.buildActivity(MyNewspapers.class, mine).setup().get();
        await(() -> {
            rows.clear();
            again.getWindow().getDecorView().findViewsWithText(rows, "Morning Star", View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
    }

    /** J75: a web page's CLIENT_SUBSCRIPTION_MARKET opens the market's top folder, whose apps can be subscribed. */
    @Test
    public void subscribesAppFromTheMarketAWebPageOpens() throws Exception {
        server.addRecord("/apis/subscription/marketFolder", new JSONObject().put("folderId", "0").put("aid", "a9").put("name", "Maps"));
        server.addRecord("/apis/subscription/marketFolder", new JSONObject().put("folderId", "5").put("aid", "a5").put("name", "Journals"));
        subscribeFirstRow(marketFromWebPage(), "Maps");
        awaitAdded("a9");
    }

    /** J76: a channel subscribed in the market still shows 取消订阅 when the market opens again. */
    @Test
    public void channelSubscribedInTheMarketShowsSoWhenItOpensAgain() throws Exception {
        server.addRecord("/apis/subscription/marketFolder", new JSONObject().put("folderId", "0").put("uuid", "ch1")
                .put("channel", "Tech Daily").put("cataId", "c1"));
        subscribeFirstRow(marketFromWebPage(), "Tech Daily");
        awaitAdded("ch1");
        assertEquals("取消订阅", ((Button) firstRow(marketFromWebPage(), "Tech Daily").findViewById(R.id.btn_action)).getText().toString());
    }

    @Test
    public void subscribesAppFromAppMarket() throws Exception {
        String appCata = RuntimeEnvironment.getApplication().getString(R.string.app_cataid_app);
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", appCata).put("aid", "a7").put("name", "Library"));
        AppSubscribeMarketActivity market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get();
        View row = subscribeFirstRow(market, "Library");
        assertEquals("取消订阅", ((Button) row.findViewById(R.id.btn_action)).getText().toString());
        awaitAdded("a7");
        signInAgain(); // the app stays
        assertEquals("a7", ResourceStore.getInstance(RuntimeEnvironment.getApplication()).listByFolder(uid, -1).get(0).getKey());
    }

    /** J75: while the app market's apps are still on their way, the page does not say it has none (暂无资源). */
    @Test
    public void appMarketSaysNoResourcesOnlyOnceLoaded() throws Exception {
        String appCata = RuntimeEnvironment.getApplication().getString(R.string.app_cataid_app);
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", appCata).put("aid", "a7").put("name", "Library"));
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.holdAnswer(server, "/apis/content/cata", arrived);
        AppSubscribeMarketActivity market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().visible().get();
        arrived.await();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> said = new ArrayList<View>();
        market.getWindow().getDecorView().findViewsWithText(said, "暂无资源", View.FIND_VIEWS_WITH_TEXT);
        release.countDown();
        boolean shown = said.stream().anyMatch(View::isShown);
        firstRow(market, "Library");
        assertTrue(!shown);
    }

    /** J75, J76: an app subscribed while the server was out of reach and unsubscribed once it was back is not subscribed again at the next sign-in. */
    @Test
    public void appSubscribedOfflineThenUnsubscribedStaysUnsubscribed() throws Exception {
        ResourceCloudService cloud = Robolectric.buildService(ResourceCloudService.class).create().get();
        AppSubscribeMarketActivity market = librarySubscribedOffline(cloud);
        firstRow(market, "Library").findViewById(R.id.btn_action).performClick(); // 取消订阅
        awaitPosted(cloud);
        signInAgain();
        market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get();
        assertEquals("订阅", ((Button) firstRow(market, "Library").findViewById(R.id.btn_action)).getText().toString());
    }

    /** J75, J76: an app subscribed while the server was out of reach, then a paper once it was back: both stay subscribed at the next sign-in. */
    @Test
    public void appSubscribedOfflineStaysSubscribedAfterTheNextSubscription() throws Exception {
        ResourceCloudService cloud = Robolectric.buildService(ResourceCloudService.class).create().get();
        librarySubscribedOffline(cloud);
        server.addRecord("/apis/content/newspapers", new JSONObject().put("dxid", "np1").put("npName", "Evening Post"));
        subscribeFirstRow(Robolectric.buildActivity(NpSubscribeMarketActivity.class).setup().get(), "Evening Post");
        awaitAdded("np1");
        awaitAdded("a7");
        awaitPosted(cloud);
        signInAgain();
        AppSubscribeMarketActivity market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get();
        assertEquals("取消订阅", ((Button) firstRow(market, "Library").findViewById(R.id.btn_action)).getText().toString());
    }

    /** J74-J77: a channel subscribed in the 网络阅读 market while the server was out of reach reaches it when 网络阅读 opens again (its sync sends what waited). */
    @Test
    public void channelSubscribedOfflineIsSentAtTheNextSync() throws Exception {
        server.addRecord("/apis/subscription/rssMarket", new JSONObject().put("cataId", "c3").put("cataName", "数码"));
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", "c3").put("uuid", "gw1").put("channel", "Gadget Weekly"));
        ResourceCloudService cloud = Robolectric.buildService(ResourceCloudService.class).create().get();
        RssSubscriptionTest.bind(ResourceCloudService.class, cloud);
        Intent mine = fromHomeTile(R.string.site_id_rss, "网络阅读");
        FragmentActivity market = Robolectric.buildActivity(RssSubscribeMarketActivity.class,
                tapButton(Robolectric.buildActivity(MyRss.class, mine).setup().get(), "网络阅读市场")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView catalogues = ((ListFragment) market.getSupportFragmentManager().getFragments().get(0)).getListView();
        await(() -> catalogues.getAdapter() != null && catalogues.getAdapter().getCount() == 1);
        catalogues.performItemClick(catalogues.getAdapter().getView(0, null, catalogues), 0, 0);
        ListView channels = Robolectric.buildActivity(RssContentCenterResourceActivity.class, shadowOf(market).getNextStartedActivity())
                .setup().get().findViewById(R.id.lvContent);
        await(() -> ((HeaderViewListAdapter) channels.getAdapter()).getWrappedAdapter().getCount() == 1);
        await(() -> ReflectionHelpers.<com.gartetor.task.MyAsyncTask<?, ?, ?>>getField(ReflectionHelpers.getField(cloud, "sync"), "loader")
                .getStatus() == com.gartetor.task.MyAsyncTask.Status.FINISHED); // 网络阅读's first sync is over
        loseTheServer();
        channels.getAdapter().getView(0, null, channels).findViewById(R.id.btn_action).performClick(); // 订阅 Gadget Weekly
        awaitPosted(cloud); // its add failed, kept for later
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl()); // and back
        Robolectric.buildActivity(MyRss.class, mine).setup(); // 网络阅读 again: its sync runs
        await(() -> server.getReceived().stream().anyMatch(r -> r.params.containsValue("gw1")));
    }

    /** The app market (its app Library) opened with cloud as the subscription service; Library subscribed there while the server was out of reach, and the server back. */
    private AppSubscribeMarketActivity librarySubscribedOffline(ResourceCloudService cloud) throws Exception {
        String appCata = RuntimeEnvironment.getApplication().getString(R.string.app_cataid_app);
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", appCata).put("aid", "a7").put("name", "Library"));
        RssSubscriptionTest.bind(ResourceCloudService.class, cloud);
        AppSubscribeMarketActivity market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get();
        firstRow(market, "Library");
        loseTheServer();
        subscribeFirstRow(market, "Library");
        awaitPosted(cloud); // its add failed, kept for later
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl()); // and back
        return market;
    }

    /** The network is lost: the app's server address leads to a closed port. */
    private static void loseTheServer() throws java.io.IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** Waits until the subscription service's last request has been answered. */
    private static void awaitPosted(ResourceCloudService cloud) throws InterruptedException {
        Object sync = ReflectionHelpers.getField(cloud, "sync");
        await(() -> ReflectionHelpers.<com.gartetor.task.MyAsyncTask<?, ?, ?>>getField(sync, "syncTask").getStatus()
                == com.gartetor.task.MyAsyncTask.Status.FINISHED);
    }

    /** A next sign-in (AccountService.login) replaces the store with the server's list. */
    private static void signInAgain() throws InterruptedException {
        AtomicBoolean loaded = new AtomicBoolean();
        ResourceManager.ResourceStateListener listener = new ResourceManager.ResourceStateListener() {
            public void onStart() {}
            public void onLoaded() { loaded.set(true); }
            public void onFailed() {}
        };
        ResourceManager.getInstance().addStateListener(listener);
        ResourceManager.getInstance().loadDefault(RuntimeEnvironment.getApplication());
        await(loaded::get);
        ResourceManager.getInstance().removeStateListener(listener);
    }

    /** J75, J76: an app subscribed on the user's other phone and again here, where the list was loaded before, is listed once in 我的订阅 on a phone signed in afresh. */
    @Test
    public void appSubscribedOnAnotherPhoneAndAgainHereIsListedOnce() throws Exception {
        String appCata = RuntimeEnvironment.getApplication().getString(R.string.app_cataid_app);
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", appCata).put("aid", "a7").put("name", "Library"));
        server.addRecord("/apis/resource/list", new JSONObject().put("cataid", appCata).put("key", "a7").put("cfid", -1).put("order", 0)
                .put("content", new JSONObject().put("aid", "a7").put("name", "Library").toString()).put("owner", uid)); // her other phone's
        ResourceCloudService cloud = Robolectric.buildService(ResourceCloudService.class).create().get();
        RssSubscriptionTest.bind(ResourceCloudService.class, cloud);
        subscribeFirstRow(Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get(), "Library");
        awaitAdded("a7");
        awaitPosted(cloud);
        ResourceStore.getInstance(RuntimeEnvironment.getApplication()).replaceAll(uid, new ArrayList<Resource>()); // a new phone
        signInAgain();
        SubscriptionActivity mine = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        ArrayList<View> rows = new ArrayList<View>();
        await(() -> {
            rows.clear();
            mine.getWindow().getDecorView().findViewsWithText(rows, "Library", View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        assertEquals(1, rows.size());
    }

    @Test
    public void subscribesPaperFromNewspaperMarket() throws Exception {
        server.addRecord("/apis/content/newspapers", new JSONObject().put("dxid", "np1").put("npName", "Evening Post"));
        NpSubscribeMarketActivity market = Robolectric.buildActivity(NpSubscribeMarketActivity.class).setup().get();
        View row = subscribeFirstRow(market, "Evening Post");
        assertEquals("取消订阅", ((Button) row.findViewById(R.id.btn_action)).getText().toString());
        awaitAdded("np1");
    }

    /** J75, J76: an app every user of the unit starts with, unsubscribed by one user, stays subscribed for the next user who signs in on the phone. */
    @Test
    public void defaultAppUnsubscribedByOneUserStaysTheNextUsers() throws Exception {
        String appCata = RuntimeEnvironment.getApplication().getString(R.string.app_cataid_app);
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", appCata).put("aid", "a7").put("name", "Library"));
        server.addRecord("/apis/resource/list", new JSONObject().put("cataid", appCata).put("key", "a7").put("cfid", -1)
                .put("order", 0).put("content", new JSONObject().put("aid", "a7").put("name", "Library").toString()));
        signInAgain(); // ann starts with it
        AppSubscribeMarketActivity market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get();
        Button unsubscribe = firstRow(market, "Library").findViewById(R.id.btn_action);
        assertEquals("取消订阅", unsubscribe.getText().toString());
        unsubscribe.performClick();
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/resource/delete") && "a7".equals(r.params.get("key"))));
        signInAgain(); // gone for ann
        market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get();
        assertEquals("订阅", ((Button) firstRow(market, "Library").findViewById(R.id.btn_action)).getText().toString());

        UserInfo bob = new UserInfo();
        bob.setId(server.addUser("bob", "pw", server.getUser("ann").getString("fid")));
        bob.setName("bob");
        bob.setPuid("p" + bob.getId());
        bob.setUnitId(server.getUser("ann").getString("fid"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(bob, null);
        signInAgain();
        market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get();
        assertEquals("取消订阅", ((Button) firstRow(market, "Library").findViewById(R.id.btn_action)).getText().toString());
    }

    /** J75: a channel subscribed in the market shows 取消订阅 in a catalogue of the market that lists it too. */
    @Test
    public void channelSubscribedShowsSoInAMarketCatalogue() throws Exception {
        techDailyInTheMarketAndCatalogueK5();
        subscribeFirstRow(marketFromWebPage(), "Tech Daily");
        awaitAdded("ch1");
        assertEquals("取消订阅", ((Button) catalogueRow().findViewById(R.id.btn_action)).getText().toString());
    }

    /** J75, J76: a channel unsubscribed in a catalogue of the market shows 订阅 in the market on Back. */
    @Test
    public void channelUnsubscribedInACatalogueShowsSoInTheMarket() throws Exception {
        techDailyInTheMarketAndCatalogueK5();
        ResourceMarketActivity market = marketFromWebPage();
        subscribeFirstRow(market, "Tech Daily");
        awaitAdded("ch1");
        catalogueRow().findViewById(R.id.btn_action).performClick(); // 取消订阅
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/resource/delete") && "ch1".equals(r.params.get("key"))));
        assertEquals("订阅", ((Button) firstRow(market, "Tech Daily").findViewById(R.id.btn_action)).getText().toString());
    }

    /** A catalogue opened from the market shows its title above its channels, not under them. */
    @Test
    public void catalogueTitleStandsAboveItsChannels() throws Exception {
        techDailyInTheMarketAndCatalogueK5();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssContentCenterResourceActivity.class)
                .putExtra("url", ApiUrls.getCataUrl(RuntimeEnvironment.getApplication(), "k5")).putExtra("isCata", 0);
        RssContentCenterResourceActivity center = Robolectric.buildActivity(RssContentCenterResourceActivity.class, intent).setup().get();
        ListView list = center.findViewById(R.id.lvContent);
        await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        int[] title = new int[2];
        int[] channels = new int[2];
        center.findViewById(R.id.tvTitle).getLocationInWindow(title);
        list.getLocationInWindow(channels);
        assertTrue(title[1] < channels[1]);
    }

    /** J75: a market catalogue's channels reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void catalogueChannelsReachTheScreensFoot() throws Exception {
        techDailyInTheMarketAndCatalogueK5();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssContentCenterResourceActivity.class)
                .putExtra("url", ApiUrls.getCataUrl(RuntimeEnvironment.getApplication(), "k5")).putExtra("isCata", 0);
        RssContentCenterResourceActivity center = Robolectric.buildActivity(RssContentCenterResourceActivity.class, intent).setup().visible().get();
        ListView list = center.findViewById(R.id.lvContent);
        await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1 && !center.findViewById(R.id.pbContentWait).isShown());
        View screen = center.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight() + center.findViewById(R.id.subscriptionContentConter).getHeight());
    }

    /** J75: a market catalogue shows a wait sign while its first channels load (it showed none). */
    @Test
    public void catalogueShowsAWaitSignWhileItsChannelsLoad() throws Exception {
        techDailyInTheMarketAndCatalogueK5();
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/content/cata");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssContentCenterResourceActivity.class)
                .putExtra("url", ApiUrls.getCataUrl(RuntimeEnvironment.getApplication(), "k5")).putExtra("isCata", 0);
        RssContentCenterResourceActivity center = Robolectric.buildActivity(RssContentCenterResourceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View waiting = center.findViewById(R.id.pbContentWait);
        release.countDown();
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        await(() -> !waiting.isShown());
    }

    private void techDailyInTheMarketAndCatalogueK5() throws Exception {
        server.addRecord("/apis/subscription/marketFolder", new JSONObject().put("folderId", "0").put("uuid", "ch1")
                .put("channel", "Tech Daily").put("cataId", "k5"));
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", "k5").put("uuid", "ch1").put("channel", "Tech Daily"));
    }

    /** The market's channel Tech Daily, also listed in its catalogue k5: the catalogue's row once listed. */
    private View catalogueRow() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssContentCenterResourceActivity.class)
                .putExtra("url", ApiUrls.getCataUrl(RuntimeEnvironment.getApplication(), "k5")).putExtra("isCata", 0);
        ListView list = Robolectric.buildActivity(RssContentCenterResourceActivity.class, intent).setup().get().findViewById(R.id.lvContent);
        await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tech Daily", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        return row;
    }

    /** J75, J7: the app market opened from Home's "+" menu while signed out lists its apps (it closed the app). */
    @Test
    public void appMarketOpenedSignedOutListsItsApps() throws Exception {
        String appCata = RuntimeEnvironment.getApplication().getString(R.string.app_cataid_app);
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", appCata).put("aid", "a7").put("name", "Library"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        AppSubscribeMarketActivity market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get();
        assertEquals("订阅", ((Button) firstRow(market, "Library").findViewById(R.id.btn_action)).getText().toString());
    }

    /** J7, J75: an app that needs a login, tapped in the app market while signed out, asks for the login (it opened at once). */
    @Test
    public void appNeedingALoginTappedSignedOutInTheMarketAsksForIt() throws Exception {
        String appCata = RuntimeEnvironment.getApplication().getString(R.string.app_cataid_app);
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", appCata).put("aid", "a7").put("appId", "a7")
                .put("name", "Loans").put("url", "http://example.org/loans").put("available", 1).put("needLogin", 1));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        AppSubscribeMarketActivity market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get();
        firstRow(market, "Loans");
        ListView list = ((ListFragment) market.getSupportFragmentManager().getFragments().get(0)).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(market).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** J75: an app subscribed in the app market while signed out (kept on the phone for the guest) reads 取消订阅 (it kept reading 订阅). */
    @Test
    public void appSubscribedSignedOutReadsUnsubscribe() throws Exception {
        String appCata = RuntimeEnvironment.getApplication().getString(R.string.app_cataid_app);
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", appCata).put("aid", "a7").put("name", "Library"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        AppSubscribeMarketActivity market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get();
        assertEquals("取消订阅", ((Button) subscribeFirstRow(market, "Library").findViewById(R.id.btn_action)).getText().toString());
    }

    /** J7, J75: an app of the app market that waited for the login opens once signed in, as a Home tile does. */
    @Test
    public void appNeedingALoginOpensFromTheMarketOnceSignedIn() throws Exception {
        String appCata = RuntimeEnvironment.getApplication().getString(R.string.app_cataid_app);
        server.addRecord("/apis/content/cata", new JSONObject().put("cataId", appCata).put("aid", "a7").put("appId", "a7")
                .put("name", "Loans").put("url", "http://example.org/loans").put("available", 1).put("needLogin", 1));
        UserInfo user = LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser();
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        AppSubscribeMarketActivity market = Robolectric.buildActivity(AppSubscribeMarketActivity.class, appMarketFromHomeMenu()).setup().get();
        firstRow(market, "Loans");
        ListView list = ((ListFragment) market.getSupportFragmentManager().getFragments().get(0)).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent login = shadowOf(market).getNextStartedActivityForResult().intent;

        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        shadowOf(market).receiveResult(login, Activity.RESULT_OK, null);
        Intent web = shadowOf(market).getNextStartedActivity();
        assertEquals("http://example.org/loans", ((WebViewerParams) web.getParcelableExtra("webViewerParams")).getUrl());
    }
}
