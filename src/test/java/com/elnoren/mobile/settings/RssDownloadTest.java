/*
 * Tests of offline reading: a download screen fetches and stores the articles of the subscriptions
 * marked for offline reading and shows its progress, and a settings screen marks subscriptions.
 * Before each test a stub backend is started and ApiUrls pointed at it, a user with a fresh id is
 * logged in, and a bind to RssDownloadService is answered with a created service's binder.
 * Subscriptions are inserted through RssCollectionsDao and articles are served as channelItems
 * records; await polls until background work has shown its result.
 */
package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HeldAnswers;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.ui.MineTabRows;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.RssDownloadService;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.rss.dao.SiteNewsDao;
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

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Offline download: the subscriptions marked for offline reading are fetched and kept; none marked leads to the settings. */
@RunWith(RobolectricTestRunner.class)
public class RssDownloadTest {
    /**
     * One backend per test, started in setUp and stopped in tearDown.
     */
    private BackendServer server;
    private UserInfo user;
    /**
     * Counts the subscriptions a test has inserted, giving each the next order number.
     */
    private int orders;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        user = new UserInfo();
        // The id is "7" followed by nanoTime modulo 100000, e.g. 12345 gives "712345"; the site
        // ids below are built from it, e.g. "off712345".
        user.setId("7" + System.nanoTime() % 100000);
        user.setUnitId("9");
        // The download screens read the logged-in user, whose owner id and unit id must match the
        // subscriptions inserted.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        // The host's part of binding: the started download service hands out its binder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssDownloadService.class);
        // The service is created before the activity, so its binder is ready when the screen
        // binds.
        RssDownloadService service = Robolectric.buildService(RssDownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }

    @After
    public void tearDown() {
        // Stops the backend after each test so the next one starts its own.
        server.stop();
    }

    /**
     * Polls like the other tests' await: a 25 ms sleep and a main-looper idle each round, with a
     * final assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * readOffline 1 marks the subscription for offline reading and 0 leaves it unmarked.
     */
    private void subscribe(String siteId, String name, int readOffline) {
        RssCollectionsInfo info = new RssCollectionsInfo();
        info.setSiteId(siteId);
        info.setSiteName(name);
        info.setOwner(user.getId());
        info.setUnitId(user.getUnitId());
        info.setReadOffline(readOffline);
        info.setOrder(++orders); // listed in the order subscribed
        RssCollectionsDao.getInstance(RuntimeEnvironment.getApplication()).insert(info);
    }

    /** J79: 离线下载 on the Mine tab fetches, on its first opening, the articles of the subscriptions marked for offline reading. */
    @Test
    public void downloadsTheArticlesOfOfflineSubscriptions() throws Exception {
        // Only the marked subscription has an article on the server; the unmarked one must not be
        // requested at all.
        String siteId = "off" + user.getId();
        subscribe(siteId, "Tech Daily", 1);
        subscribe("on" + user.getId(), "Sports", 0);
        server.addRecord("/apps/rss/channelItems", new JSONObject().put("chnlUuid", siteId).put("id", "a" + siteId)
                .put("title", "New phones").put("link", server.getBaseUrl() + "/news/1"));

        Robolectric.buildActivity(RssDownloadActivity.class, MineTabRows.tap("离线下载", RssDownloadActivity.class)).setup();
        SiteNewsDao kept = SiteNewsDao.getInstance(RuntimeEnvironment.getApplication(), siteId);
        // The article is stored under its id in that site's own SiteNewsDao, so its presence shows
        // the fetch and the save finished.
        await(() -> kept.exists("a" + siteId));
        // The article's link was fetched too, so the page behind it is kept along with the list
        // entry.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/news/1")));
        // No request carried the unmarked subscription's site id as its siteId parameter.
        assertTrue(server.getReceived().stream().noneMatch(r -> ("on" + user.getId()).equals(r.params.get("siteId"))));
    }

    /**
     * With no subscription marked for offline reading, the screen shows its no-content view, whose
     * button opens the offline settings.
     */
    @Test
    public void noOfflineSubscriptionOffersTheSettings() throws Exception {
        // The fresh user has no subscriptions, so the no-content view is expected once loading
        // ends.
        RssDownloadActivity activity = Robolectric.buildActivity(RssDownloadActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.view_no_content).getVisibility() == View.VISIBLE);
        Button settings = activity.findViewById(R.id.btnAction);
        assertEquals(activity.getString(R.string.off_line_setting), settings.getText().toString());
        settings.performClick();
        assertEquals(RssDownloadSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** J79: the offline settings' box that ticks every subscription reads 全选 (it read Selecte all). */
    @Test
    public void offlineSettingsSelectAllBoxReadsInWords() throws Exception {
        // The box's text is read straight from its TextView.
        RssDownloadSettingsActivity settings = Robolectric.buildActivity(RssDownloadSettingsActivity.class).setup().get();
        assertEquals("全选", ((TextView) settings.findViewById(R.id.cbSelecteAll)).getText().toString());
    }

    /** J79: the offline settings' switch for all subscriptions marks each for offline reading (it did nothing). */
    @Test
    public void allOfflineSwitchMarksEverySubscription() throws Exception {
        for (String siteId : new String[] {"t" + user.getId(), "s" + user.getId()}) {
            RssCollectionsInfo info = new RssCollectionsInfo();
            info.setSiteId(siteId);
            info.setSiteName(siteId);
            info.setOwner(user.getId());
            info.setUnitId(user.getUnitId());
            // Both subscriptions are inserted with neither order nor offline mark, so the switch
            // alone has to mark them.
            info.setResourceType(5);
            RssCollectionsDao.getInstance(RuntimeEnvironment.getApplication()).insert(info);
        }
        RssDownloadSettingsActivity settings = Robolectric.buildActivity(RssDownloadSettingsActivity.class).setup().get();
        settings.findViewById(R.id.swh_AllOnline).performClick();
        // Both rows of this user are marked, so the counter reads 2 of 2.
        assertEquals("已选：2/2", ((TextView) settings.findViewById(R.id.tvSelectedCount)).getText().toString());
    }

    /**
     * After the download has finished and the screen closed, opening it again shows the finished
     * row at 100%.
     */
    @Test
    public void reopenedAfterTheDownloadShowsTheRowsDone() throws Exception {
        String siteId = "off" + user.getId();
        subscribe(siteId, "Tech Daily", 1);
        server.addRecord("/apps/rss/channelItems", new JSONObject().put("chnlUuid", siteId).put("id", "a" + siteId)
                .put("title", "New phones").put("link", server.getBaseUrl() + "/news/1"));
        RssDownloadActivity first = Robolectric.buildActivity(RssDownloadActivity.class).setup().get();
        // The first screen finishes by itself once its download ends.
        await(first::isFinishing);

        // The screen closed once the download ended; opened again, it rejoins the finished run.
        RssDownloadActivity again = Robolectric.buildActivity(RssDownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = again.findViewById(R.id.lv_downLoadList);
        // The adapter's first row view is built directly, since the test does not lay the list
        // out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("100%", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
    }

    /**
     * While a subscription's articles are still being fetched, the bar counts the subscriptions
     * already done in full plus the fraction of the current one.
     */
    @Test
    public void barStandsPastTheSubscriptionsAlreadyFetched() throws Exception {
        String tech = "off" + user.getId();
        String sports = "sp" + user.getId();
        subscribe(tech, "Tech Daily", 1);
        subscribe(sports, "Sports", 1);
        server.addRecord("/apps/rss/channelItems", new JSONObject().put("chnlUuid", tech).put("id", "a" + tech)
                .put("title", "New phones").put("link", server.getBaseUrl() + "/news/1"));
        for (int i = 1; i <= 2; i++) {
            server.addRecord("/apps/rss/channelItems", new JSONObject().put("chnlUuid", sports).put("id", "s" + i + sports)
                    .put("title", "Match " + i).put("link", server.getBaseUrl() + "/sports/" + i));
        }
        CountDownLatch arrived = new CountDownLatch(1);
        // HeldAnswers.hold is given the path of the second sports article and the arrived latch;
        // the latch it returns is counted down at the end to let that answer go.
        CountDownLatch held = HeldAnswers.hold(server, "/sports/2", arrived);
        RssDownloadActivity activity = Robolectric.buildActivity(RssDownloadActivity.class).setup().get();

        // Tech Daily fetched and Sports half fetched: the bar, 100 steps a subscription, stands at 150 of 200.
        await(() -> arrived.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar bar = activity.findViewById(R.id.pb_downingProgress);
        // The counter shows the subscription in progress out of all those marked, here the second
        // of two.
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_downingProcess)).getText().toString());
        assertEquals(200, bar.getMax());
        assertEquals(150, bar.getProgress());
        // Releasing the held answer lets the download finish, after which the screen closes
        // itself.
        held.countDown();
        await(activity::isFinishing);
    }
}
