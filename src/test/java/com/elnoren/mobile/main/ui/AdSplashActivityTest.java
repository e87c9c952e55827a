/*
 * These Robolectric tests show the splash screen with a single launch ad and drive the main
 * looper's clock by hand with idleFor. That lets the countdown text, the later start of the main
 * screen and the screen finishing be checked at fixed times. The ad is built from a Parcel written
 * in the order that SplashAdvertisement.CREATOR reads it, and is handed over in the "ad" list of
 * the "args" bundle. Each test gets a fresh stub backend, which serves the ad image, and starts
 * signed out.
 */
package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.Model.SplashAdvertisement;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Job 2: the launch ad counts down its duration, then opens the main screen; a tap opens its target. */
@RunWith(RobolectricTestRunner.class)
public class AdSplashActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new stub server for each test, and the property points the app at it. tearDown stops
        // it.
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // Every test starts signed out, which the topic ad test relies on.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An ad as the server payload carries it (parcelled in the "ad" list of the "args" bundle). */
    private SplashAdvertisement ad(int type, String link, String groupId, String topicId, int durationMs) {
        // The writes must follow the creator's read order. A value written out of order would
        // shift every field after it.
        Parcel p = Parcel.obtain();
        p.writeInt(type);
        p.writeString("Open day");
        p.writeString(link);
        p.writeStringList(Collections.singletonList(server.getBaseUrl() + "/ad/1.png"));
        p.writeInt(durationMs);
        p.writeString(groupId);
        p.writeString(topicId);
        p.writeString(null);
        p.writeString(null);
        // The parcel is rewound before reading. Otherwise the creator would start reading at the
        // end of what was written.
        p.setDataPosition(0);
        SplashAdvertisement ad = SplashAdvertisement.CREATOR.createFromParcel(p);
        // The ad has already been created, so the parcel can be released here.
        p.recycle();
        return ad;
    }

    private static SplashActivity show(SplashAdvertisement ad) {
        Bundle args = new Bundle();
        // The splash reads the ad from the "ad" list inside the "args" extra.
        args.putParcelableArrayList("ad", new ArrayList<>(Collections.singletonList(ad)));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("args", args)).setup().get();
        // Runs the tasks queued during setup, such as the first countdown update, before the test
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * Moves the main looper's clock forward by ms and runs every delayed message that falls due in
     * that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void countsDownThenOpensMainScreen() {
        SplashActivity splash = show(ad(0, "http://example.org/open-day", null, null, 2000));
        TextView skip = splash.findViewById(R.id.btn_time);
        // A 2000 ms ad shows "2s" at first, "1s" after 1000 ms, and opens the main screen once
        // 2000 ms have passed in all.
        assertTrue(skip.getText().toString().endsWith("2s"));
        idle(1000);
        assertTrue(skip.getText().toString().endsWith("1s"));
        // Nothing starts while time is still left on the countdown.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1000);
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself after handing over to the main screen.
        assertTrue(splash.isFinishing());
    }

    /** A splash sent to the background and back counts down at its pace and opens the main screen once. */
    @Test
    public void splashResumedCountsDownOnceThenOpensMainScreenOnce() {
        Bundle args = new Bundle();
        args.putParcelableArrayList("ad", new ArrayList<>(Collections.singletonList(ad(0, "http://example.org/open-day", null, null, 3000))));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("args", args)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming stands in for a trip to the background. With 3000 ms, one second
        // later the text must read "2s" and the main screen must open at 3000 ms in all. The
        // further 3000 ms must then start nothing more.
        SplashActivity splash = controller.pause().resume().get();
        TextView skip = splash.findViewById(R.id.btn_time);
        idle(1000);
        assertTrue(skip.getText().toString().endsWith("2s"));
        idle(2000);
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void tapOpensAdPageAboveMainScreen() {
        SplashActivity splash = show(ad(0, "http://example.org/open-day", null, null, 5000));
        // Tapping the ad image opens the ad's target.
        splash.findViewById(R.id.image).performClick();
        // The main screen starts first, the ad page above it; the latest started comes first here.
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), page.getComponent().getClassName());
        WebViewerParams params = page.getParcelableExtra("webViewerParams");
        assertEquals("http://example.org/open-day", params.getUrl());
        assertEquals("Open day", params.getTitle());
        // Next comes the main screen, started before the ad page.
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The countdown stopped: no second main screen.
        idle(6000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void topicAdIsSkippedWithoutLogin() {
        // A type 1 ad with a group id and a topic id but no link. Tapped while signed out, it must
        // open only the main screen, with no login screen or topic page after it, and leave the
        // session signed out.
        SplashActivity splash = show(ad(1, null, "g1", "12", 5000));
        splash.findViewById(R.id.image).performClick();
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(LoginSession.getInstance(splash).isLoggedIn());
    }
}
