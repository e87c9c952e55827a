package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.common.FragmentWithHomeBottomActivity;
import com.elnoren.mobile.chat.widget.TabNumberView;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.main.ShareConstants;
import com.elnoren.mobile.main.event.UnreadCountEvent;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.weixin.WeiXinLoadingActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.elnoren.stub.backend.BackendServer;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 5-7 on the main screen: a shared link handed to it, its tabs and badges, the Home tiles. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        // The host's part of binding: the bound AccountService hands out its binder.
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AccountService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeStickyEvent(UnreadCountEvent.class);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        server.stop();
    }

    private static MainTabActivity open(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static UserInfo login(String uid) {
        UserInfo user = new UserInfo();
        user.setId(uid);
        user.setUnitId("7");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        return user;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Job 5: a shared book link asks for a login first and opens the book once logged in. */
    @Test
    public void sharedBookLinkOpensAfterLogin() {
        Uri link = Uri.parse(server.getBaseUrl() + "/share?shareMediaType=0&dxNumber=1234&languageType=0");
        MainTabActivity main = open(new Intent(Intent.ACTION_VIEW, link));
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(ShareIntentHandler.REQUEST_CODE_995, login.requestCode);
        shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());

        login("1001");
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(WeiXinLoadingActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1234", book.getCharSequenceExtra(BookDetailActivity.KEY_DX_NUMBER).toString());
    }

    /** Job 5: a shared book link, signed in, is looked up by its dx number and its page shows the book. */
    @Test
    public void sharedBookLinkShowsTheBook() throws Exception {
        server.addRecord("/views/specific/mobilejson/searchbookforiphone.jsp",
                new JSONObject().put("dxid", "1234").put("title", "River Atlas").put("author", "B. Lee"));
        login("1001");
        MainTabActivity main = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse(server.getBaseUrl() + "/share?shareMediaType=0&dxNumber=1234&languageType=0")));
        Intent loading = shadowOf(main).getNextStartedActivity();
        WeiXinLoadingActivity page = Robolectric.buildActivity(WeiXinLoadingActivity.class, loading).setup().get();
        for (int i = 0; i < 400 && shadowOf(page).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        BookDetailActivity book = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
        TextView text = find(book.findViewById(android.R.id.content), TextView.class);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("River Atlas\n作者：B. Lee"));
    }

    /** An OPDS book link needs no login: its book opens at once. J5: a link in the app's own share scheme, tapped in another app, reaches the main screen. */
    @Test
    public void sharedOpdsLinkOpensAtOnce() throws Exception {
        String json = URLEncoder.encode("{\"title\":\"River Atlas\",\"author\":\"B. Lee\"}", "UTF-8");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(ShareConstants.ELNOREN_SHARE_SCHEME + "shareMediaType=3&json="
                + URLEncoder.encode(json, "UTF-8"))).addCategory(Intent.CATEGORY_BROWSABLE);
        String target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        assertEquals(MainTabActivity.class.getName(), target);
        MainTabActivity main = open(link.setClassName(RuntimeEnvironment.getApplication(), target));
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(OpdsBookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("River Atlas", ((BookInfo) book.getSerializableExtra("bookInfo")).getTitle());
    }

    /** Job 5: a link in the share scheme that names no media type, or a view with no link, leaves the main screen up and opens nothing. */
    @Test
    public void linkWithoutMediaTypeOpensNothing() {
        MainTabActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse(ShareConstants.ELNOREN_SHARE_SCHEME + "dxNumber=1234")));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(open(new Intent(Intent.ACTION_VIEW))).getNextStartedActivity());
    }

    /** Job 5: a shared book link that names no language still opens the book, and an OPDS link with no book opens nothing. */
    @Test
    public void sharedLinkWithoutLanguageOrBookDoesNotCrash() {
        login("1001");
        MainTabActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse(ShareConstants.ELNOREN_SHARE_SCHEME + "shareMediaType=0&dxNumber=1234")));
        assertEquals(WeiXinLoadingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(open(new Intent(Intent.ACTION_VIEW, Uri.parse(ShareConstants.ELNOREN_SHARE_SCHEME + "shareMediaType=3")))).getNextStartedActivity());
    }

    /** Job 5: an OPDS link whose book, encoded once, has a % in its title opens the book (its second decoding crashed the main screen). */
    @Test
    public void sharedOpdsLinkWithAPercentInItsTitleOpens() throws Exception {
        String json = URLEncoder.encode("{\"title\":\"River Atlas 100%\"}", "UTF-8");
        Intent book = shadowOf(open(new Intent(Intent.ACTION_VIEW, Uri.parse(ShareConstants.ELNOREN_SHARE_SCHEME + "shareMediaType=3&json=" + json))))
                .getNextStartedActivity();
        assertEquals("River Atlas 100%", ((BookInfo) book.getSerializableExtra("bookInfo")).getTitle());
    }

    /** Job 5: the shared link's book opened once; turning the main screen afterwards does not open it again. */
    @Test
    public void sharedLinkOpensOnceOverATurn() throws Exception {
        String json = URLEncoder.encode("{\"title\":\"River Atlas\",\"author\":\"B. Lee\"}", "UTF-8");
        open(new Intent()); // the permissions granted
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(server.getBaseUrl() + "/share?shareMediaType=3&json=" + URLEncoder.encode(json, "UTF-8")))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OpdsBookDetailActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.get().setCurTab(MainTabActivity.TAB_MESSAGE); // (the Home tab cannot be turned under Robolectric's tab host)
        shadowOf(Looper.getMainLooper()).idle();
        Configuration landscape = new Configuration(main.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    /** Job 6 (target 23): the main screen asks for the permissions the code uses without asking, until given. */
    @Test
    public void asksForPermissionsUntilGiven() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().get();
        List<String> asked = Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)));
        main = open(new Intent());
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    /** Job 6: the permissions asked for and refused are not asked for again on a turn of the main screen (each turn asked again). */
    @Test
    public void turnAsksForNoPermissionsAgain() {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, // on a tab Robolectric can turn
                new Intent().putExtra("tabTag", MainTabActivity.TAB_MESSAGE)).setup();
        assertNotNull(shadowOf(main.get()).getLastRequestedPermission()); // asked, and not given
        Configuration turned = new Configuration(main.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        assertNull(shadowOf(main.configurationChange(turned).get()).getLastRequestedPermission());
    }

    /** Job 1: Back on the main screen sends the app behind; finished, it could not be opened again (the splash ends at once). */
    @Test
    public void backOnTheMainScreenKeepsTheAppRunning() {
        MainTabActivity main = open(new Intent());
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    /** Job 6: switching tabs, the unread badges, the Home "+" menu, the Mine entries to reminders and mail. */
    @Test
    public void tabsBadgesAndHomeMenu() throws Exception {
        MainTabActivity main = open(new Intent());
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(MainTabActivity.TAB_HOME, main.getCurrentTabTag());

        tabs.findViewWithTag(MainTabActivity.TAB_MESSAGE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainTabActivity.TAB_MESSAGE, main.getCurrentTabTag());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MESSAGE) instanceof MessageTabFragment);
        ViewGroup messages = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MESSAGE).getView();
        messages.getChildAt(0).performClick(); // 会话, signed out: log in first
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        tabs.findViewWithTag(MainTabActivity.TAB_NOTE).performClick(); // signed out, the Note tab lists and syncs no one's notes
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainTabActivity.TAB_NOTE, main.getCurrentTabTag());
        Thread.sleep(1500); // the periodic sync starts after a second
        shadowOf(Looper.getMainLooper()).idle();

        EventBus.getDefault().postSticky(new UnreadCountEvent(5, 120));
        TextView messageBadge = tabs.findViewWithTag(MainTabActivity.TAB_MESSAGE).findViewById(R.id.tv_unread_count);
        TextView mineBadge = tabs.findViewWithTag(MainTabActivity.TAB_MINE).findViewById(R.id.tv_unread_count);
        assertEquals("5", messageBadge.getText().toString());
        assertEquals("99+", mineBadge.getText().toString());
        EventBus.getDefault().postSticky(new UnreadCountEvent(0, 1));
        assertEquals(View.GONE, messageBadge.getVisibility());
        assertEquals("1", mineBadge.getText().toString());

        tabs.findViewWithTag(MainTabActivity.TAB_HOME).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View home = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME).getView();
        find(home, android.widget.ImageButton.class).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView items = menu.getContentView().findViewById(R.id.listView);
        assertEquals(8, items.getAdapter().getCount());
        assertEquals(main.getString(R.string.app_market_title), items.getAdapter().getItem(0));
        assertNotNull(menu.getContentView().getBackground()); // the items stand on the menu's own ground, not bare over the tiles
        menu.dismiss();

        View mineButton = ((TabNumberView) tabs.findViewWithTag(MainTabActivity.TAB_MINE)).getTabButton(); // a finger lands on its icon and word
        assertTrue(mineButton.isShown() && mineButton.getWidth() > 0 && mineButton.getHeight() > 0);
        int[] at = new int[2];
        mineButton.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + mineButton.getWidth() / 2f, at[1] + mineButton.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainTabActivity.TAB_MINE, main.getCurrentTabTag());
        ListView mine = find(main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE).getView(), ListView.class);
        mine.performItemClick(mine.getAdapter().getView(7, null, mine), 7, 7);
        assertEquals(RemindBoxActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        mine.performItemClick(mine.getAdapter().getView(8, null, mine), 8, 8);
        assertEquals(EmailPullHomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        mine.performItemClick(mine.getAdapter().getView(6, null, mine), 6, 6); // 我的订阅, signed out: none
        Robolectric.buildActivity(SubscriptionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(crash[0]);
    }

    /** J6: the Home tab's "+" shows its plus, as the shelf's "+" does, not a blank button. */
    @Test
    public void homePlusButtonShowsItsPlus() {
        MainTabActivity main = open(new Intent());
        View home = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME).getView();
        assertNotNull(find(home, android.widget.ImageButton.class).getDrawable());
    }

    /** J6, J10: the Home "+" menu names its invitation code and scanner rows in words, and the code page it opens is titled so. */
    @Test
    public void homeMenuRowsReadInWords() {
        MainTabActivity main = open(new Intent());
        View home = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME).getView();
        find(home, android.widget.ImageButton.class).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        assertEquals(Arrays.asList("应用市场", "创建小组", "邀请码", "扫一扫"), Arrays.asList(items.getAdapter().getItem(0),
                items.getAdapter().getItem(1), items.getAdapter().getItem(2), items.getAdapter().getItem(3)));
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        Activity code = Robolectric.buildActivity(com.elnoren.mobile.login.ui.InvitationCodeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("邀请码", ((TextView) code.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** J6: the Home "+" menu ends at its last row (its list stood 200 dp high, the menu blank under its rows). */
    @Test
    public void homeMenuEndsAtItsLastRow() {
        MainTabActivity main = open(new Intent());
        find(main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME).getView(), android.widget.ImageButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        assertEquals(items.getAdapter().getCount(), items.getChildCount());
        assertEquals(items.getChildAt(items.getChildCount() - 1).getBottom() + items.getPaddingBottom(), items.getHeight());
    }

    /** Job 6: the bottom bar of the other screens shows which tab the screen belongs to. */
    @Test
    public void bottomBarShowsTheCurrentTab() {
        Intent intent = new Intent().putExtra("fragment", android.support.v4.app.Fragment.class.getName())
                .putExtra(MainBottomFragment.TAG_ARG, "tabMessage");
        Activity screen = Robolectric.buildActivity(FragmentWithHomeBottomActivity.class, intent).setup().get();
        TextView message = ((TabNumberView) screen.findViewById(R.id.fl_main_bottom).findViewWithTag("tabMessage")).getTabButton();
        TextView home = ((TabNumberView) screen.findViewById(R.id.fl_main_bottom).findViewWithTag("tabHome")).getTabButton();
        assertNotEquals(home.getCurrentTextColor(), message.getCurrentTextColor());
        assertEquals(screen.getColor(R.color.normal_blue), ((GradientDrawable) message.getCompoundDrawables()[1].getCurrent()).getColor().getDefaultColor());
    }

    /** Job 6: on the Message tab the phone is turned twice; nothing unbinds what it never bound (a device throws). */
    @Test
    public void turningTwiceOnAnotherTabKeepsTheMainScreen() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setUnbindServiceCallsOnServiceDisconnected(false); // as a device
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).findViewWithTag(MainTabActivity.TAB_MESSAGE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int turn = 0; turn < 2; turn++) {
            List<ServiceConnection> bound = new ArrayList<>(app.getBoundServiceConnections());
            List<ServiceConnection> unbound = new ArrayList<>(app.getUnboundServiceConnections());
            Configuration config = new Configuration(main.get().getResources().getConfiguration());
            config.orientation = turn == 0 ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
            main.configurationChange(config);
            shadowOf(Looper.getMainLooper()).idle();
            for (ServiceConnection connection : app.getUnboundServiceConnections()) {
                assertTrue("Service not registered", unbound.contains(connection) || bound.contains(connection));
            }
        }
        assertEquals(MainTabActivity.TAB_MESSAGE, main.get().getCurrentTabTag());
    }

    private static AppInfo tile(String aid, String name, int available, int needLogin) {
        AppInfo app = new AppInfo();
        app.setAid(aid);
        app.setAppId(aid);
        app.setName(name);
        app.setUrl("http://example.org/apps/" + aid);
        app.setAvailable(available);
        app.setNeedLogin(needLogin);
        subscribe(app);
        return app;
    }

    /** The app subscribed as the app market subscribes it (through ResourceCloudService): a Home tile of the signed-in user. */
    public static void subscribe(AppInfo app) {
        ResourceCloudService cloud = Robolectric.buildService(ResourceCloudService.class).create().get();
        ((ResourceCloudService.LocalBinder) cloud.onBind(new Intent())).addResource(app);
    }

    /** The names on the Home tab's tiles. */
    public static List<String> homeTiles(MainTabActivity main) {
        GridView grid = find(main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME).getView(), GridView.class);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        return names;
    }

    /** The Home tab's tile of that name tapped. */
    public static void tapTile(MainTabActivity main, String name) {
        GridView grid = find(main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME).getView(), GridView.class);
        int i = homeTiles(main).indexOf(name);
        assertTrue("no tile " + name, i >= 0);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Home tab's "+" menu item (a string id) tapped: gives the screen it started. */
    public static Intent homeMenu(MainTabActivity main, int item) {
        find(main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_HOME).getView(), android.widget.ImageButton.class).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (main.getString(item).equals(items.getAdapter().getItem(i))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** Job 7: a web app tile opens the web viewer with its URL; a blocked one opens nothing. */
    @Test
    public void homeTileOpensWebApp() {
        login("2001");
        tile("t7web", "Catalogue", 1, 0);
        tile("t7off", "Archive", 0, 0);
        MainTabActivity main = open(new Intent());
        assertEquals(2, homeTiles(main).size());

        tapTile(main, "Catalogue");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), web.getComponent().getClassName());
        WebViewerParams params = web.getParcelableExtra("webViewerParams");
        assertEquals("http://example.org/apps/t7web", params.getUrl());
        assertEquals("Catalogue", params.getTitle());

        tapTile(main, "Archive");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A tile that needs a login, tapped after the session ended, asks for it and opens after login. */
    @Test
    public void needLoginTileWaitsForLogin() {
        login("3001");
        tile("t7login", "Loans", 1, 1);
        MainTabActivity main = open(new Intent());
        LoginSession.getInstance(main).logout();

        tapTile(main, "Loans");
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());

        login("3001");
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.org/apps/t7login", ((WebViewerParams) web.getParcelableExtra("webViewerParams")).getUrl());
    }
}
