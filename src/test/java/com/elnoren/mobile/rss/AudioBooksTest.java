package com.elnoren.mobile.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HeldAnswers;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.contentcenter.audio.ui.AudioSearchResultActivity;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.upload.FileUploadActivity;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.AudioPlayerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Audiobooks: the first catalogue's books are listed and a book opens in the player. */
@RunWith(RobolectricTestRunner.class)
public class AudioBooksTest {
    private BackendServer server;
    private ActivityController<AudioPlayerActivity3> player;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        server.addRecord("/apis/content/cataList", new JSONObject().put("cataId", "a1").put("cataName", "小说"));
        server.addRecord("/apis/content/channelList", new JSONObject().put("cataid", "a1").put("dxid", "au1").put("name", "Three Kingdoms"));
        server.addRecord("/apis/content/channelList", new JSONObject().put("cataid", "a2").put("dxid", "au2").put("name", "Poems"));
        UserInfo user = new UserInfo();
        user.setId(server.getUser("ann").getString("uid"));
        user.setUnitId(server.getUser("ann").getString("fid"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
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

    /** J78: the audiobooks, reached by 有声读物 on the Home tile 我的音频, list the first catalogue's books; a book opens in the player. */
    @Test
    public void firstCatalogueListsItsBooksAndABookOpensInThePlayer() throws Exception {
        Intent books = MarketSubscriptionTest.tapButton(Robolectric.buildActivity(com.elnoren.mobile.main.home.ui.MyAudios.class,
                MarketSubscriptionTest.fromHomeTile(R.string.site_id_my_audio, "我的音频")).setup().get(), "有声读物");
        ContentCenterAudioActivity activity = Robolectric.buildActivity(ContentCenterAudioActivity.class, books).setup().get();
        ListView list = activity.findViewById(R.id.contentLv);
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        View footer = list.getAdapter().getView(1, null, list); // no page is loading: the list ends with no blank area
        footer.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(0, footer.getMeasuredHeight());
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity3.class.getName(), play.getComponent().getClassName());
        AudioChannelInfo book = (AudioChannelInfo) play.getSerializableExtra("audioInfo");
        assertEquals("au1", book.getDxid());
        assertEquals("Three Kingdoms", book.getName());
        // the player's notification carries the app's icon as its small icon, without which a device refuses it
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        ((AudioPlayerService.PlayerBinder) service.onBind(play)).setAudioInfo(book);
        service.showNotification();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getAllNotifications().get(0).getSmallIcon());
    }

    /** J78: the catalogue's books reach the screen's foot over the views under them (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void catalogueBooksReachTheScreensFoot() throws Exception {
        ContentCenterAudioActivity activity = Robolectric.buildActivity(ContentCenterAudioActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.contentLv);
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertEquals(640, GroupTestSupport.footOverViewsUnder(list));
    }

    /** J78: a search's books reach the screen's foot over the views under them (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void searchedBooksReachTheScreensFoot() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSearchResultActivity.class).putExtra("keyWord", "Three");
        AudioSearchResultActivity activity = Robolectric.buildActivity(AudioSearchResultActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.contentLv);
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertEquals(640, GroupTestSupport.footOverViewsUnder(list));
    }

    /** A book subscribed in its catalogue reads 取消订阅 there when the audiobooks open again (J78). */
    @Test
    public void subscribedBookReadsSoWhenTheAudiobooksOpenAgain() throws Exception {
        RssSubscriptionTest.bind(ResourceCloudService.class, Robolectric.buildService(ResourceCloudService.class).create().get());
        for (String label : new String[]{"订阅", "取消订阅"}) {
            ListView list = Robolectric.buildActivity(ContentCenterAudioActivity.class).setup().get().findViewById(R.id.contentLv);
            await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
            Button subscribe = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_action);
            assertEquals(label, subscribe.getText().toString());
            if (label.equals("订阅")) {
                subscribe.performClick();
            }
        }
    }

    @Test
    public void scrollingToTheEndOfTheOnlyPageLoadsNoPageAgain() throws Exception {
        for (String id : new String[]{"au3", "au4"}) {
            server.addRecord("/apis/content/channelList", new JSONObject().put("cataid", "a1").put("dxid", id).put("name", id));
        }
        ContentCenterAudioActivity activity = Robolectric.buildActivity(ContentCenterAudioActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.contentLv);
        View spinner = activity.findViewById(R.id.waitPressBar);
        // rows come in one by one before the load ends; a scroll while it runs loads nothing
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 3 && !spinner.isShown());
        int total = list.getAdapter().getCount();
        View more = list.getAdapter().getView(total - 1, null, list).findViewById(R.id.rlWaitMore);
        ((AbsListView.OnScrollListener) activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment))
                .onScroll(list, 0, total, total);
        await(() -> more.getVisibility() == View.GONE); // a page the scroll loaded would be in by then
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    /** A search lists the books whose name holds its word, the next page at the list's end, and no page after the last (J78). */
    @Test
    public void searchListsItsBooksPageByPage() throws Exception {
        for (int i = 1; i <= 21; i++) {
            server.addRecord("/apis/content/channelList", new JSONObject().put("cataid", "a1").put("dxid", "t" + i).put("name", "Tale " + i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSearchResultActivity.class).putExtra("keyWord", "Tale");
        AudioSearchResultActivity activity = Robolectric.buildActivity(AudioSearchResultActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.contentLv);
        AbsListView.OnScrollListener fragment = (AbsListView.OnScrollListener) activity.getSupportFragmentManager().findFragmentById(R.id.fg_audio);
        View spinner = activity.findViewById(R.id.waitPressBar);
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.rlWaitMore);
        // rows come in one by one before the load ends; a scroll while it runs loads nothing; the list, kept at its
        // footer as they come, can show its end and load the next page itself as this one ends
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= 20 && !spinner.isShown());
        fragment.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 21 && more.getVisibility() == View.GONE);
        fragment.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.getReceived().stream().filter(r -> r.path.equals("/apis/content/search")).count());
    }

    /** A search still on its way shows its spinner (J78). */
    @Test
    public void searchOnItsWayShowsItsSpinner() throws Exception {
        CountDownLatch held = HeldAnswers.hold(server, "/apis/content/search");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSearchResultActivity.class).putExtra("keyWord", "Three");
        View spinner = Robolectric.buildActivity(AudioSearchResultActivity.class, intent).setup().get().findViewById(R.id.waitPressBar);
        spinner.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(spinner.isShown() && spinner.getMeasuredHeight() > 0);
        held.countDown();
        await(() -> !spinner.isShown()); // the answer is in before the next test
    }

    /** The audio search result's back arrow leaves it (J78; it was 0 px high). */
    @Test
    public void searchResultsBackArrowLeavesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSearchResultActivity.class).putExtra("keyWord", "Three");
        AudioSearchResultActivity activity = Robolectric.buildActivity(AudioSearchResultActivity.class, intent).setup().get();
        View spinner = activity.findViewById(R.id.waitPressBar);
        await(() -> !spinner.isShown());
        GroupTestSupport.tap(activity.findViewById(R.id.btnBack));
        assertTrue(activity.isFinishing());
    }

    /** A search made while the server cannot be reached ends its spinner with an empty list, and the app keeps running (J78). */
    @Test
    public void searchWithTheServerDownEndsItsSpinner() throws Exception {
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:9");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSearchResultActivity.class).putExtra("keyWord", "Three");
        AudioSearchResultActivity activity = Robolectric.buildActivity(AudioSearchResultActivity.class, intent).setup().get();
        View spinner = activity.findViewById(R.id.waitPressBar);
        await(() -> !spinner.isShown());
        ListView list = activity.findViewById(R.id.contentLv);
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    /** The player of the catalogue's Three Kingdoms (au1), its episodes seeded and its service bound; gives the service's binder. */
    private AudioPlayerService.PlayerBinder openPlayer() throws Exception {
        return openPlayer(2);
    }

    /** As openPlayer, with the given number of episodes, 50 to a page. */
    private AudioPlayerService.PlayerBinder openPlayer(int episodes) throws Exception {
        for (int i = 1; i <= episodes; i++) {
            server.addRecord("/apis/scribe/getScribeAudioItems", new JSONObject().put("audioDxid", "au1").put("dxid", "e" + i)
                    .put("item", i).put("audioAddr", server.getBaseUrl() + "/e" + i + ".mp3"));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        RssSubscriptionTest.bind(AudioPlayerService.class, service);
        AudioChannelInfo book = new AudioChannelInfo();
        book.setDxid("au1");
        book.setName("Three Kingdoms");
        player = Robolectric.buildActivity(AudioPlayerActivity3.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity3.class).putExtra("audioInfo", book)).setup();
        return (AudioPlayerService.PlayerBinder) service.onBind(null);
    }

    /** A book opened in the player plays its first episode, named under its title (J78; the stand-in served no episodes). */
    @Test
    public void bookOpenedInThePlayerPlaysItsFirstEpisode() throws Exception {
        AudioPlayerService.PlayerBinder binder = openPlayer();
        await(binder::isPlaying);
        TextView title = player.get().findViewById(R.id.video_tv_video_name);
        assertEquals("Three Kingdoms 第1集", title.getText().toString());
    }

    /** The last episode of the first page, heard to its end, goes on with the first of the next page (J78; playback stopped). */
    @Test
    public void lastEpisodeOfAPageGoesOnWithTheNextPage() throws Exception {
        AudioPlayerService.PlayerBinder binder = openPlayer(51);
        await(binder::isPlaying);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        binder.playEpisode(49); // episode 50, the last of the first page
        await(binder::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // it plays to its end
        await(() -> binder.getEpisodeNumber() == 51 && binder.isPlaying());
    }

    /** An episode that fails as it plays is opened again once, not over and over (the reopened one was reopened after each failure). */
    @Test
    public void episodeFailingAsItPlaysIsOpenedAgainOnlyOnce() throws Exception {
        AudioPlayerService.PlayerBinder binder = openPlayer();
        await(binder::isPlaying);
        int[] opened = new int[1];
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened[0]++;
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
            info.scheduleErrorAtOffset(1000, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        binder.playEpisode(1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(2, opened[0]); // the episode and its one replay
    }

    /** The player's episode list marks the episode playing with a number that reads on its ground (J78; it was blue on blue). */
    @Test
    public void playingEpisodeReadsInTheEpisodeList() throws Exception {
        AudioPlayerService.PlayerBinder binder = openPlayer();
        await(binder::isPlaying);
        AbsListView episodes = player.get().findViewById(R.id.gvConten);
        TextView playing = episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.tvNum);
        int ground = ((GradientDrawable) playing.getBackground()).getColor().getDefaultColor();
        assertTrue(Math.abs(Color.luminance(playing.getCurrentTextColor()) - Color.luminance(ground)) > 0.4f);
    }

    /** A book paused in the player stays paused over a turn, and the big play button goes on with it (J78). */
    @Test
    public void bookPausedBeforeATurnGoesOnFromItsPlayButton() throws Exception {
        AudioPlayerService.PlayerBinder binder = openPlayer();
        await(binder::isPlaying);
        GroupTestSupport.tap(player.get().findViewById(R.id.video_ib_play_pause));
        Configuration turned = new Configuration(player.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        player.configurationChange(turned);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()); // the paused book is not let go
        GroupTestSupport.tap(player.get().findViewById(R.id.iv_screen_paly));
        assertTrue(binder.isPlaying());
    }

    /** The player left by its back arrow before its service answers closes, and nothing fails (J78). */
    @Test
    public void playerLeftBeforeItsServiceAnswersCloses() throws Exception {
        AudioChannelInfo book = new AudioChannelInfo();
        book.setDxid("au1");
        book.setName("Three Kingdoms");
        player = Robolectric.buildActivity(AudioPlayerActivity3.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity3.class).putExtra("audioInfo", book)).setup();
        GroupTestSupport.tap(player.get().findViewById(R.id.btnBack));
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
    }

    /** The audiobooks' search and upload buttons open their screens and the back arrow leaves (J78; they were 0 px high). */
    @Test
    public void titleButtonsOpenSearchAndUploadAndLeave() throws Exception {
        ContentCenterAudioActivity activity = Robolectric.buildActivity(ContentCenterAudioActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(activity.findViewById(R.id.btnSearch));
        assertEquals(ContentSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        GroupTestSupport.tap(activity.findViewById(R.id.btnaudioUpload));
        assertEquals(FileUploadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        GroupTestSupport.tap(activity.findViewById(R.id.btnBack));
        assertTrue(activity.isFinishing());
    }

    /** After a turn the audio search's results show once (a second list stood over them, J78). */
    @Test
    public void searchResultsShowOnceAfterATurn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioSearchResultActivity.class).putExtra("keyWord", "Three");
        AudioSearchResultActivity activity = Robolectric.buildActivity(AudioSearchResultActivity.class, intent).setup().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fg_audio)).getChildCount());
        View spinner = activity.findViewById(R.id.waitPressBar);
        await(() -> !spinner.isShown());
    }
}
