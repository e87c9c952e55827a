package com.elnoren.mobile.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HeldAnswers;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.microvideo.MicroVideoLoader;
import com.elnoren.mobile.microvideo.ui.TittleVideoActivity;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.task.TaskCallback2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Job 83: the micro-video tile lists the hot videos; a cover plays its video. */
@RunWith(RobolectricTestRunner.class)
public class MicroVideoTest {
    private BackendServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
    }

    /**
     * The screen's loads end and are shown before the test ends: a load that ended after it laid out the screen
     * as the next test was being set up, with no app yet, and failed that test.
     */
    @After
    public void tearDown() throws InterruptedException {
        stopServer();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The server goes once the app's start-up request (its push registration, sent on the serial executor as the
     * app is made) has ended: a request the stopping server cuts off is sent again and may wait out its 30 s timeout
     * there, holding the screen's loads queued behind it.
     */
    private void stopServer() throws InterruptedException {
        CountDownLatch ended = new CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        assertTrue(ended.await(35, TimeUnit.SECONDS));
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    @Test
    public void tileListsHotVideosAndPlaysOne() throws Exception {
        server.addRecord("/apps/microvideo/hot", new JSONObject().put("videoName", "Rainbows").put("videodxid", "m7")
                .put("author", "Dr. Lee").put("path", server.getBaseUrl() + "/media/m7.mp4"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo tile = new AppInfo();
        tile.setAppId(context.getString(R.string.site_id_tittle_video));
        tile.setName("Micro videos");
        tile.setAvailable(1);
        new AppLauncher(home).launchApp(tile);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(TittleVideoActivity.class.getName(), started.getComponent().getClassName());
        TittleVideoActivity videos = Robolectric.buildActivity(TittleVideoActivity.class, started).setup().get();
        assertEquals(View.GONE, videos.findViewById(R.id.btnEdit).getVisibility()); // editing is for the download tab

        List<GridView> grids = new ArrayList<GridView>();
        await(() -> {
            grids.clear();
            findAll(videos.getWindow().getDecorView(), GridView.class, grids);
            return !grids.isEmpty() && grids.get(0).getAdapter() != null && grids.get(0).getAdapter().getCount() == 1;
        });
        GridView grid = grids.get(0);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Rainbows", ((TextView) cell.findViewById(R.id.tvTitle)).getText().toString());
        cell.findViewById(R.id.ivCover).performClick();

        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(SsvideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        SsvideoPlayerActivity player = Robolectric.buildActivity(SsvideoPlayerActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf(findAll(player.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0));
        await(() -> video.getVideoURIString() != null);
        assertEquals(server.getBaseUrl() + "/media/m7.mp4", video.getVideoURIString());
    }

    /** Job 83: a video whose cover has not come can be tapped to play (the cover, its tap target, was 1 px high). */
    @Test
    public void videoWithoutItsCoverCanBeTappedToPlay() throws Exception {
        server.addRecord("/apps/microvideo/hot", new JSONObject().put("videoName", "Rainbows").put("videodxid", "m7")
                .put("path", server.getBaseUrl() + "/media/m7.mp4"));
        TittleVideoActivity videos = Robolectric.buildActivity(TittleVideoActivity.class,
                new Intent(context, TittleVideoActivity.class)).setup().visible().get();
        List<GridView> grids = new ArrayList<GridView>();
        await(() -> {
            grids.clear();
            findAll(videos.getWindow().getDecorView(), GridView.class, grids);
            return !grids.isEmpty() && grids.get(0).getChildCount() == 1;
        });
        View cover = grids.get(0).getChildAt(0).findViewById(R.id.ivCover);
        assertTrue(cover.getHeight() >= 48 * videos.getResources().getDisplayMetrics().density); // a finger's room
        GroupTestSupport.tap(cover);
        assertEquals(SsvideoPlayerActivity.class.getName(), shadowOf(videos).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 83: the screen's title 微视频 stands above its videos (it stood at the very bottom, below the tabs). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void titleStandsAboveTheVideos() throws Exception {
        TittleVideoActivity videos = Robolectric.buildActivity(TittleVideoActivity.class,
                new Intent(context, TittleVideoActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = findAll(videos.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()).stream()
                .filter(t -> "微视频".contentEquals(t.getText())).findFirst().get();
        Rect titleRect = new Rect();
        Rect pagesRect = new Rect();
        assertTrue(title.getGlobalVisibleRect(titleRect));
        assertTrue(videos.findViewById(R.id.fragmentContainer).getGlobalVisibleRect(pagesRect));
        assertTrue(titleRect.bottom <= pagesRect.top);
    }

    /** A video whose cover has come shows no bar of colour below it (a 24 dp magenta bar stood under each loaded cover). */
    @Test
    public void loadedCoverHasNoColouredBarBelowIt() throws Exception {
        java.io.File cover = java.io.File.createTempFile("rainbows", ".png", context.getCacheDir());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cover)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        server.addRecord("/apps/microvideo/hot", new JSONObject().put("videoName", "Rainbows").put("videodxid", "m7")
                .put("cover", android.net.Uri.fromFile(cover).toString()).put("path", server.getBaseUrl() + "/media/m7.mp4"));
        TittleVideoActivity videos = Robolectric.buildActivity(TittleVideoActivity.class, new Intent(context, TittleVideoActivity.class)).setup().get();
        List<GridView> grids = new ArrayList<GridView>();
        await(() -> {
            grids.clear();
            findAll(videos.getWindow().getDecorView(), GridView.class, grids);
            return !grids.isEmpty() && grids.get(0).getAdapter() != null && grids.get(0).getAdapter().getCount() == 1
                    && grids.get(0).getAdapter().getView(0, null, grids.get(0)).findViewById(R.id.rlCover).getBackground() != null;
        });
        View cell = grids.get(0).getAdapter().getView(0, null, grids.get(0));
        cell.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(0, cell.findViewById(R.id.rlCover).getMeasuredHeight());
    }

    /** The hot videos still loading when the screen was left by Home are listed on return (the list stayed empty under its loading word). */
    @Test
    public void hotVideosLoadingWhenLeftByHomeAreListedOnReturn() throws Exception {
        server.addRecord("/apps/microvideo/hot", new JSONObject().put("videoName", "Rainbows").put("videodxid", "m7")
                .put("author", "Dr. Lee").put("path", server.getBaseUrl() + "/media/m7.mp4"));
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch release = HeldAnswers.holdAnswer(server, "/apps/microvideo/hot", arrived);
        ActivityController<TittleVideoActivity> controller = Robolectric.buildActivity(TittleVideoActivity.class,
                new Intent(context, TittleVideoActivity.class)).setup();
        assertTrue(arrived.await(30, TimeUnit.SECONDS));
        controller.pause().stop();
        release.countDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().start().resume();
        List<GridView> grids = new ArrayList<GridView>();
        await(() -> {
            grids.clear();
            findAll(controller.get().getWindow().getDecorView(), GridView.class, grids);
            return !grids.isEmpty() && grids.get(0).getAdapter() != null && grids.get(0).getAdapter().getCount() == 1;
        });
    }

    /** The loader hands each video to its callback on the main thread (it did so on its worker thread). */
    @Test
    public void loaderHandsVideosOnTheMainThread() throws Exception {
        server.addRecord("/apps/microvideo/hot", new JSONObject().put("videoName", "Rainbows").put("videodxid", "m7"));
        List<Thread> threads = new ArrayList<Thread>();
        MicroVideoLoader loader = new MicroVideoLoader();
        loader.setCallback(new TaskCallback2() {
            @Override
            public void onUpdateProgress(Object progress) {
                threads.add(Thread.currentThread());
            }
        });
        loader.execute(new String[]{String.format(AppUrls.MICRO_VIDEO_HOT_URL, 1, 100)});
        await(loader::isFinished);
        assertEquals(java.util.Collections.singletonList(Looper.getMainLooper().getThread()), threads);
    }

    /** A list that cannot load offers a retry, and a tap on it loads again. */
    @Test
    public void listThatCannotLoadRetriesOnATap() throws Exception {
        stopServer();
        Intent open = new Intent(context, TittleVideoActivity.class);
        TittleVideoActivity videos = Robolectric.buildActivity(TittleVideoActivity.class, open).setup().get();
        TextView state = (TextView) videos.findViewById(R.id.tvLoad);
        await(() -> context.getString(R.string.retry_load).equals(state.getText().toString()));
        GroupTestSupport.tap(videos.findViewById(R.id.rlPbWait));
        assertEquals(context.getString(R.string.isLoading), state.getText().toString());
    }

    /** J83: a list that cannot load says 重新加载, and 加载中 once tapped. */
    @Test
    public void loadStatesReadInWords() throws Exception {
        stopServer();
        TittleVideoActivity videos = Robolectric.buildActivity(TittleVideoActivity.class, new Intent(context, TittleVideoActivity.class)).setup().get();
        TextView state = (TextView) videos.findViewById(R.id.tvLoad);
        await(() -> "重新加载".equals(state.getText().toString()));
        GroupTestSupport.tap(videos.findViewById(R.id.rlPbWait));
        assertEquals("加载中", state.getText().toString());
    }

    /** After a turn, the retry of a list that could not load still loads again on a tap (it did nothing). */
    @Test
    public void retryAfterATurnLoadsTheList() throws Exception {
        stopServer();
        ActivityController<TittleVideoActivity> controller = Robolectric.buildActivity(TittleVideoActivity.class,
                new Intent(context, TittleVideoActivity.class)).setup();
        TittleVideoActivity videos = controller.recreate().get();
        TextView state = (TextView) videos.findViewById(R.id.tvLoad);
        await(() -> context.getString(R.string.retry_load).equals(state.getText().toString()));
        server = BackendServer.start("ann", "secret", "Unit");
        server.addRecord("/apps/microvideo/hot", new JSONObject().put("videoName", "Rainbows").put("videodxid", "m7"));
        GroupTestSupport.tap(videos.findViewById(R.id.rlPbWait));
        List<GridView> grids = new ArrayList<GridView>();
        await(() -> {
            grids.clear();
            findAll(videos.getWindow().getDecorView(), GridView.class, grids);
            return !grids.isEmpty() && grids.get(0).getAdapter() != null && grids.get(0).getAdapter().getCount() == 1;
        });
    }

    /** On the download tab after a turn, 编辑 puts the tab in edit mode (it closed the app). */
    @Test
    public void editOnTheDownloadTabAfterATurn() throws Exception {
        ActivityController<TittleVideoActivity> controller = Robolectric.buildActivity(TittleVideoActivity.class,
                new Intent(context, TittleVideoActivity.class)).setup();
        GroupTestSupport.tap(controller.get().findViewById(R.id.rbTittleVideoDownload));
        TittleVideoActivity videos = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView edit = (TextView) videos.findViewById(R.id.btnEdit);
        GroupTestSupport.tap(edit);
        assertEquals(context.getString(R.string.done), edit.getText().toString());
    }

    /** Job 83: the hot tab shows its banner of featured videos with the list of hot ones (it was cut off below the list). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void hotTabShowsItsBanner() throws Exception {
        server.addRecord("/apps/microvideo/banner", new JSONObject().put("videoName", "Comets").put("videodxid", "m9"));
        server.addRecord("/apps/microvideo/hot", new JSONObject().put("videoName", "Rainbows").put("videodxid", "m7"));
        TittleVideoActivity videos = Robolectric.buildActivity(TittleVideoActivity.class,
                new Intent(context, TittleVideoActivity.class)).setup().get();
        ViewPager banner = (ViewPager) videos.findViewById(R.id.vpImages);
        await(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner.getGlobalVisibleRect(new Rect()));
    }

    /** Job 83: the hot tab's banner names its first video and offers no retry once its videos are shown (it said 重新加载 over them, untitled). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void bannerNamesItsFirstVideoAndOffersNoRetry() throws Exception {
        server.addRecord("/apps/microvideo/banner", new JSONObject().put("videoName", "Comets").put("videodxid", "m9"));
        server.addRecord("/apps/microvideo/banner", new JSONObject().put("videoName", "Tides").put("videodxid", "m8"));
        TittleVideoActivity videos = Robolectric.buildActivity(TittleVideoActivity.class,
                new Intent(context, TittleVideoActivity.class)).setup().get();
        TextView title = (TextView) videos.findViewById(R.id.tvPictureNewsTitle);
        View banner = ((View) videos.findViewById(R.id.vpImages).getParent()).findViewById(R.id.loadStateContainer);
        await(() -> title.length() > 0 || banner.findViewById(R.id.tvLoad) != null && context.getString(R.string.retry_load)
                .equals(((TextView) banner.findViewById(R.id.tvLoad)).getText().toString()));
        assertEquals("Comets", title.getText().toString());
        assertTrue(banner.findViewById(R.id.tvLoad) == null || !banner.findViewById(R.id.tvLoad).isShown());
    }

    /** J83: the hot videos' hidden pull header takes no room above them (it stood over 100 px high, with a spinner, over half the list). */
    @Test
    public void pullHeaderStandsHiddenAboveTheVideos() throws Exception {
        server.addRecord("/apps/microvideo/hot", new JSONObject().put("videoName", "Rainbows").put("videodxid", "m7"));
        TittleVideoActivity videos = Robolectric.buildActivity(TittleVideoActivity.class,
                new Intent(context, TittleVideoActivity.class)).setup().get();
        List<GridView> grids = new ArrayList<GridView>();
        await(() -> {
            grids.clear();
            findAll(videos.getWindow().getDecorView(), GridView.class, grids);
            return !grids.isEmpty() && grids.get(0).getChildCount() == 1;
        });
        assertEquals(0, grids.get(0).getTop());
    }

    /** J83: the 全部 tab's video grid reaches the tabs at the screen's foot (it stood in a 200 dp strip, blank under it). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void allVideosGridReachesTheTabs() throws Exception {
        TittleVideoActivity videos = Robolectric.buildActivity(TittleVideoActivity.class,
                new Intent(context, TittleVideoActivity.class)).setup().visible().get();
        ((RadioButton) videos.findViewById(R.id.rbTittleVideoAll)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        View pages = videos.findViewById(R.id.myContentContainer); // the 全部 page is a grid's own column, the 热门 page holds it in a part
        GridView grid = findAll(pages, GridView.class, new ArrayList<GridView>()).stream().filter(g -> g.getParent().getParent().getParent() == pages).findFirst().get();
        int[] at = new int[2], foot = new int[2];
        grid.getLocationInWindow(at);
        pages.getLocationInWindow(foot);
        assertEquals(foot[1] + pages.getHeight(), at[1] + grid.getHeight());
    }
}
