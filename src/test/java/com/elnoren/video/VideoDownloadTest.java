package com.elnoren.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.opencourse.ui.OpenCourseActivity;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.video.database.DownloadDataDao;
import com.elnoren.video.database.LocalVideoDao;
import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.download.FileDownloadService;
import com.elnoren.video.player.SsvideoPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Job 81: a video marked for download (status 1, as the download button stores it) is fetched by the bound
 * FileDownloadService once the open course screen's download tab shows it; the file is written and its record
 * marked finished.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private LocalVideoDao videos;
    private FileDownloadService service;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // process-wide DAO singletons bound to the first application they saw
        for (Class<?> dao : new Class<?>[]{LocalVideoDao.class, DownloadDataDao.class}) {
            Field instance = dao.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        videos = LocalVideoDao.getInstance(context);
        // the host's part: storage mounted with room, and the service bound as the system binds it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        service = Robolectric.buildService(FileDownloadService.class).create().get();
        android.content.Intent bind = new android.content.Intent(context, FileDownloadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(context, FileDownloadService.class), service.onBind(null));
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

    private SSVideoLocalVideoBean queue(String videoId, String url, File file) {
        SSVideoLocalVideoBean bean = new SSVideoLocalVideoBean();
        bean.setVideoId(videoId);
        bean.setVideoName("Optics " + videoId);
        bean.setFileName(file.getName());
        bean.setLocalPath(file.getAbsolutePath());
        bean.setRemoteFileUrl(url);
        bean.setModuleId(1);
        bean.setDownloadStatus(SSVideoLocalVideoBean.DOWNLOAD_STATUS_DOWNLOADING);
        bean.setFileLength(-1);
        videos.insert(bean);
        return bean;
    }

    /** Opens the open course screen and its download tab. */
    private OpenCourseActivity openDownloads() {
        OpenCourseActivity activity = Robolectric.buildActivity(OpenCourseActivity.class).setup().get();
        LinearLayout root = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // title, recommended courses, the record/download buttons, the bottom list
        ((Button) ((LinearLayout) root.getChildAt(2)).getChildAt(1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void queuedVideoIsDownloadedAndMarkedFinished() throws Exception {
        String content = "FAKE-MP4-" + "0123456789".repeat(500);
        server.addRecord("/apis/book/file", new JSONObject().put("ssid", "v1").put("content", content));
        File file = new File(context.getExternalFilesDir(null), "video/v1.mp4");
        queue("v1", server.getBaseUrl() + "/apis/book/file?ssid=v1", file);

        openDownloads();
        await(() -> videos.getByVideoId("v1").getDownloadStatus() == 0);
        assertEquals(content, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(content.length(), (int) videos.getByVideoId("v1").getFileLength());
        // the segment records are dropped once the file is whole
        assertTrue(DownloadDataDao.getInstance(context).getThreadProgress("v1").isEmpty());
    }

    /** J81: a video that finishes while the download tab shows it loses its downloading arrow, as a finished video's row shows none. */
    @Test
    public void videoFinishedWhileListedShowsNoDownloadingArrow() throws Exception {
        server.addRecord("/apis/book/file", new JSONObject().put("ssid", "v5").put("content", "FAKE-MP4"));
        queue("v5", server.getBaseUrl() + "/apis/book/file?ssid=v5", new File(context.getExternalFilesDir(null), "video/v5.mp4"));
        ListView list = (ListView) ((ViewGroup) openDownloads().getSupportFragmentManager()
                .findFragmentByTag("download").getView()).getChildAt(0);
        await(() -> videos.getByVideoId("v5").getDownloadStatus() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.ivDownloadArrow).getVisibility());
    }

    /** J81: an episode ticked under 下载 in the player of an open course, reached from its Home tile, is queued and then fetched by the download tab. */
    @Test
    public void episodeTickedInThePlayerIsDownloaded() throws Exception {
        server.addRecord("/apis/book/file", new JSONObject().put("ssid", "v9").put("content", "FAKE-MP4-LENSES"));
        ActivityController<OpenCourseActivity> courses = playOptics("v9");
        SsvideoPlayerActivity player = downloadPanel(courses);
        ListView episodes = (ListView) ((ViewGroup) findButton(player, "开始下载").getParent()).getChildAt(0);
        episodes.performItemClick(episodes.getAdapter().getView(0, null, episodes), 0, 0); // ticked
        findButton(player, "开始下载").performClick();
        assertEquals(SSVideoLocalVideoBean.DOWNLOAD_STATUS_DOWNLOADING, (int) videos.getByVideoId("v9").getDownloadStatus());

        courses.pause().resume(); // back in the open courses, on their download tab
        LinearLayout root = (LinearLayout) ((ViewGroup) courses.get().findViewById(android.R.id.content)).getChildAt(0);
        ((Button) ((LinearLayout) root.getChildAt(2)).getChildAt(1)).performClick();
        await(() -> videos.getByVideoId("v9").getDownloadStatus() == 0);
        assertEquals("FAKE-MP4-LENSES", new String(Files.readAllBytes(new File(videos.getByVideoId("v9").getLocalPath()).toPath()), StandardCharsets.UTF_8));
    }

    /** J81: a series longer than the player's 下载 panel scrolls there to its last episode. */
    @Test
    public void longSeriesScrollsToItsLastEpisodeInThePlayersDownloadPanel() throws Exception {
        String[] ids = new String[20];
        Arrays.setAll(ids, i -> "e" + i);
        SsvideoPlayerActivity player = downloadPanel(playOptics(ids));
        ListView episodes = (ListView) ((ViewGroup) findButton(player, "开始下载").getParent()).getChildAt(0);
        for (int i = 0; i < ids.length && episodes.getLastVisiblePosition() < ids.length - 1; i++) {
            episodes.scrollListBy(episodes.getHeight() / 2); // the list hands the rows scrolled off to the episodes coming in
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ids.length - 1, episodes.getLastVisiblePosition());
    }

    /** Ann opens the open course Optics, with these episodes, from its Home tile and taps play: the open courses screen. */
    private ActivityController<OpenCourseActivity> playOptics(String... episodes) throws Exception {
        server.addRecord("/apps/opencourse/recommend", new JSONObject().put("videoid", 88).put("videoname", "Optics")
                .put("college", "North College").put("lecturer", "Dr. Lee").put("period", 1));
        for (String id : episodes) {
            server.addRecord("/apps/opencourse/videos", new JSONObject().put("id", id).put("seriesid", "88").put("series", "Optics")
                    .put("title", "Lenses " + id).put("url1", server.getBaseUrl() + "/apis/book/file?ssid=" + id).put("m3u8", "")
                    .put("playtimes", "0").put("coverurl", "").put("score", "5").put("scorecount", "1").put("owner", "Dr. Lee").put("cateid", "3"));
        }
        com.elnoren.mobile.user.UserInfo user = new com.elnoren.mobile.user.UserInfo();
        user.setId(server.getUser("ann").getString("uid"));
        user.setUnitId(server.getUser("ann").getString("fid"));
        com.elnoren.mobile.login.LoginSession.getInstance(context).login(user, null);
        ActivityController<OpenCourseActivity> courses = Robolectric.buildActivity(OpenCourseActivity.class,
                com.elnoren.mobile.rss.MarketSubscriptionTest.fromHomeTile(com.elnoren.mobile.R.string.site_id_open_course, "公开课")).setup();
        await(() -> courses.get().findViewById(com.elnoren.mobile.R.id.btnPlay) != null);
        courses.get().findViewById(com.elnoren.mobile.R.id.btnPlay).performClick();
        return courses;
    }

    /** The player the open courses screen started, with 下载 tapped (it shows once the episodes are listed). */
    private SsvideoPlayerActivity downloadPanel(ActivityController<OpenCourseActivity> courses) throws Exception {
        SsvideoPlayerActivity player = Robolectric.buildActivity(SsvideoPlayerActivity.class, shadowOf(courses.get()).getNextStartedActivity()).setup().get();
        await(() -> findButton(player, "下载") != null);
        findButton(player, "下载").performClick();
        return player;
    }

    /** The button of that text shown on the screen, or null. */
    private static Button findButton(android.app.Activity screen, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.stream().filter(b -> b instanceof Button && text.contentEquals(((Button) b).getText())).findFirst().orElse(null);
    }

    /** A video the server has nothing for stays unfinished and no file is written. */
    @Test
    public void emptyVideoIsNotFinished() throws Exception {
        File file = new File(context.getExternalFilesDir(null), "video/v2.mp4");
        queue("v2", server.getBaseUrl() + "/apis/book/file?ssid=v2", file);
        openDownloads();
        await(() -> server.getReceived().stream().anyMatch(r -> "v2".equals(r.params.get("ssid"))));
        Thread download = org.robolectric.util.ReflectionHelpers.<Map<String, ? extends Thread>>getField(service, "downloadThreads").get("v2");
        await(() -> download == null || !download.isAlive()); // the download has given up (null: and left the service), its word to the screen posted
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) videos.getByVideoId("v2").getDownloadStatus());
        assertFalse(file.exists());
    }

    /** A download that failed is started again when the download tab is next opened, and then finishes. */
    @Test
    public void failedDownloadIsStartedAgainWhenTheTabIsReopened() throws Exception {
        File file = new File(context.getExternalFilesDir(null), "video/v6.mp4");
        queue("v6", server.getBaseUrl() + "/apis/book/file?ssid=v6", file);
        openDownloads();
        Map<String, ? extends Thread> downloads = org.robolectric.util.ReflectionHelpers.getField(service, "downloadThreads");
        await(() -> server.getReceived().stream().anyMatch(r -> "v6".equals(r.params.get("ssid"))));
        await(() -> downloads.get("v6") == null || !downloads.get("v6").isAlive()); // the download has given up
        server.addRecord("/apis/book/file", new JSONObject().put("ssid", "v6").put("content", "FAKE-MP4-PRISMS"));
        openDownloads();
        await(() -> videos.getByVideoId("v6").getDownloadStatus() == 0);
        assertEquals("FAKE-MP4-PRISMS", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** A row the list recycles for a video being downloaded shows that video's progress, not the old one's. */
    @Test
    public void recycledRowShowsTheProgressOfItsNewVideo() throws Exception {
        queue("v3", server.getBaseUrl() + "/apis/book/file?ssid=v3",
                new File(context.getExternalFilesDir(null), "video/v3.mp4"));
        videos.updateDownloadStatus("v3", SSVideoLocalVideoBean.DOWNLOAD_STATUS_COMPLETE);
        queue("v4", server.getBaseUrl() + "/apis/book/file?ssid=v4", new File(context.getExternalFilesDir(null), "video/v4.mp4"));
        videos.updateFileLength("v4", 1000);
        Map<Integer, Integer> positions = new HashMap<>();
        positions.put(0, 501);
        DownloadDataDao.getInstance(context).insertThreads("v4", positions, 1000);
        ListView list = (ListView) ((ViewGroup) openDownloads().getSupportFragmentManager()
                .findFragmentByTag("download").getView()).getChildAt(0);
        ListAdapter adapter = list.getAdapter();
        int v4 = "v4".equals(((SSVideoPlayListBean) adapter.getItem(0)).getStrVideoId()) ? 0 : 1;
        View row = adapter.getView(1 - v4, null, list);
        ProgressBar bar = (ProgressBar) row.findViewById(R.id.pbDownloadSize);
        assertEquals(bar.getMax(), bar.getProgress());
        // the list hands the finished video's row back for the video being downloaded
        assertSame(row, adapter.getView(v4, row, list));
        assertEquals(bar.getMax() / 2, bar.getProgress());
    }
}
