package com.elnoren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.app.AppDelegate;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.main.ui.DbDataMoveActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.push.PushNotificationActivity;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/** Job 1: the launcher waits its 3 s, then opens the main screen (and a push target or the server's ad above it). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Started anew for each test and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // Each run starts signed out, whatever an earlier test in this JVM left.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        // A cold process: nothing set up yet, the first start's guides (GuidesTest) done.
        AppDelegate.getInstance(RuntimeEnvironment.getApplication()).setCacheReady(false);
        // Without this mark the screen after the wait could be the data move screen (the path
        // StartApp follows), not the main screen these tests expect.
        PreferenceUtil.putValue(RuntimeEnvironment.getApplication(), DbDataMoveActivity.SUCCESS_KEY, true);
        CoverGuideManager.getInstance().markNewVersionGuideShown(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() {
        // The process state the launcher reads stays behind in the singleton: leave it cold.
        AppDelegate.getInstance(RuntimeEnvironment.getApplication()).setCacheReady(false);
        server.stop();
    }

    /**
     * Moves the main looper's simulated clock ahead by ms and runs every task due by then, so
     * delayed posts fire without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The intent a launcher sends. It names no package or component, because buildActivity names
     * the class.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void opensMainScreenAfterThreeSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // At 2500 ms the 3 s wait has not ended and nothing is started; one more second takes it
        // past 3 s.
        idle(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1000);
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // With no cached ad and no push, exactly one screen starts.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The launcher marks the shared cache ready. That state outlives the activity, which is
        // why tearDown clears it.
        assertTrue(AppDelegate.getInstance(splash).isCacheReady());
        // the splash (whose Back does nothing) leaves the task once the main screen is over it
        assertTrue((splash.getPackageManager().getActivityInfo(splash.getComponentName(), 0).flags
                & ActivityInfo.FLAG_NO_HISTORY) != 0);
        // Polls in real time, running the looper, until the ad request's loader ends: at most 200
        // rounds of 25 ms.
        for (int i = 0; i < 200 && splash.getSupportLoaderManager().hasRunningLoaders(); i++) { // the ad's answer must not reach the next test
            Thread.sleep(25);
            idle(10);
        }
    }

    /** The phone turned during the 3 s: still one main screen. */
    @Test
    public void turnedDuringTheWaitOpensOneMainScreen() throws Exception {
        // The controller is kept so that a configuration change can be applied to it later.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        idle(1000);
        Configuration landscape = new Configuration(splash.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Recreates the activity in landscape one second into the wait. The old instance's pending
        // timer must not start a second main screen.
        splash.configurationChange(landscape);
        idle(3500);
        int mains = 0;
        // Drains every started intent and counts the main screens among them.
        for (Intent started; (started = shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
            mains += started.getComponent().getClassName().equals(MainTabActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, mains);
        for (int i = 0; i < 200 && splash.get().getSupportLoaderManager().hasRunningLoaders(); i++) { // as above
            Thread.sleep(25);
            idle(10);
        }
    }

    @Test
    public void serverAdIsCachedAndShownAboveMainScreen() throws Exception {
        server.addRecord("/apis/doodle", new JSONObject().put("title", "Book fair")
                .put("imgs", new JSONArray().put(server.getBaseUrl() + "/ad/fair.png"))
                .put("link", "http://example.org/fair").put("duration", 3000)
                .put("expire", System.currentTimeMillis() + 86400000L));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // The ad is fetched in the background and stored in preferences under doodleData. The test
        // waits in real time for it to be stored before the 3 s wait runs out, or no ad would
        // show.
        for (int i = 0; i < 200 && PreferenceUtil.getString3(splash, "doodleData", null) == null; i++) {
            Thread.sleep(25);
            idle(10);
        }
        idle(3500);
        // With a cached ad, the ad screen is the latest started and so comes out first, with the
        // main screen under it.
        Intent ad = shadowOf(splash).getNextStartedActivity();
        assertEquals(DoodleActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("Book fair", ((Ad) ad.getParcelableExtra(DoodleActivity.AD_EXTRA)).getTitle());
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        DoodleActivity shown = Robolectric.buildActivity(DoodleActivity.class, ad).setup().get();
        // Child 0 of the ad's root layout is the tappable image, and child 1 is the countdown
        // label read below.
        ViewGroup page = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        idle(1000);
        // One second into 3000 ms, 2 s remain, and the label shows the whole seconds left.
        assertEquals("跳过2s", ((TextView) page.getChildAt(1)).getText().toString()); // counts down its seconds
        idle(1500);
        // At 2500 ms the ad is still up. By 3500 ms its 3000 ms have passed and it has finished
        // itself.
        assertFalse(shown.isFinishing());
        idle(1000);
        assertTrue(shown.isFinishing()); // its 3000 ms are up
        // A tap opens a web ad inside the app, as the first-commit ad splash does.
        DoodleActivity tapped = Robolectric.buildActivity(DoodleActivity.class, ad).setup().get();
        // A second copy of the ad screen is built, and its image is tapped.
        GroupTestSupport.tap(((ViewGroup) ((ViewGroup) tapped.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
        Intent web = shadowOf(tapped).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.org/fair", ((WebViewerParams) web.getParcelableExtra("webViewerParams")).getUrl());
        // The tap also closes the ad screen.
        assertTrue(tapped.isFinishing());
        // Its image was fetched ahead (Glide answers on the main thread; the fetch must not outlive the test).
        for (int i = 0; i < 200 && server.getReceived().stream().noneMatch(r -> r.path.equals("/ad/fair.png")); i++) {
            Thread.sleep(25);
            idle(10);
        }
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/ad/fair.png")));
        // A short further wait, running the looper, so the image load's answer is delivered inside
        // this test.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle(10);
        }
    }

    /** An ad whose imgs is one plain string, not a list: its answer is still read and kept, and no ad shows. */
    @Test
    public void serverAdWithImgsAsOneStringIsStillRead() throws Exception {
        // Here imgs is a single string rather than an array.
        server.addRecord("/apis/doodle", new JSONObject().put("title", "Book fair")
                .put("imgs", server.getBaseUrl() + "/ad/fair.png")
                .put("expire", System.currentTimeMillis() + 86400000L));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        for (int i = 0; i < 200 && PreferenceUtil.getString3(splash, "doodleData", null) == null; i++) {
            Thread.sleep(25);
            idle(10);
        }
        // The answer is kept all the same.
        assertNotNull(PreferenceUtil.getString3(splash, "doodleData", null));
        idle(3500);
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Only the main screen starts; no ad screen is started above it.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** J2: the phone turned while the ad shows: its 跳过Ns goes on counting down, it does not start again. */
    @Test
    public void turnedDuringTheAdKeepsCountingDown() {
        // An ad with no fields set, so the default 3 s applies.
        ActivityController<DoodleActivity> shown = Robolectric.buildActivity(DoodleActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), DoodleActivity.class).putExtra(DoodleActivity.AD_EXTRA, new Ad())).setup();
        idle(2000);
        Configuration landscape = new Configuration(shown.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        shown.configurationChange(landscape);
        ViewGroup page = (ViewGroup) ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0);
        // Turned two seconds in, the recreated screen shows 1 s left rather than counting again
        // from 3.
        assertEquals("跳过1s", ((TextView) page.getChildAt(1)).getText().toString());
        idle(1000);
        assertTrue(shown.get().isFinishing()); // its 3 s (no duration given) are up
    }

    @Test
    public void pushMessageOpensAboveMainScreen() throws Exception {
        // The push extras ride on the launcher intent itself.
        Intent push = launcherIntent().putExtra("isFromPush", true).putExtra("title", "Meeting").putExtra("message", "At 3");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        idle(3500);
        // Started together, main screen first; the latest started comes first here.
        Intent target = shadowOf(splash).getNextStartedActivity();
        // The push target, started last, comes out first and carries the message extra on.
        assertEquals(PushNotificationActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("At 3", target.getStringExtra("message"));
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        for (int i = 0; i < 200 && splash.getSupportLoaderManager().hasRunningLoaders(); i++) { // the ad's answer must not reach the next test
            Thread.sleep(25);
            idle(10);
        }
    }

    @Test
    public void loginLinkWithoutLoginOpensLoginScreen() {
        String scheme = JumpActivity.CX_STUDY_SCHEME;
        // A login link on the app's own scheme with two query values, while no one is signed in.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://" + scheme + "/login?uname=ann&unit=7"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // No looper time passes before this check, so the login screen starts at once, without the
        // 3 s wait.
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(ThirdPartyLoginActivity.class.getName(), login.getComponent().getClassName());
        // The link's raw query string is handed on whole, unparsed.
        assertEquals("uname=ann&unit=7", login.getStringExtra("params"));
        // The launcher finishes itself once the login screen is started.
        assertTrue(splash.isFinishing());
    }
}
