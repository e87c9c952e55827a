/*
 * Robolectric tests drive the open-course screens end to end against a stub backend started for
 * each test. A bare activity launches the open-course tile, and the intent it starts is built into
 * OpenCourseActivity; the play button or a history row then hands an intent to
 * SsvideoPlayerActivity, whose VideoView shadow is inspected. Each test seeds the backend with
 * recommendation and episode records before building any activity. setUp unbinds the play-log DAO
 * singletons, so the records a player writes are read back by the course screen's history within
 * the same test. Background loads are waited on through await, and the player tests build the
 * player through the player helper, which hands back its controller in a one-element array so that
 * lifecycle steps can be driven afterwards.
 */
package com.elnoren.mobile.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.HeldAnswers;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.opencourse.CourseLoadTask;
import com.elnoren.mobile.opencourse.ui.OpenCourseActivity;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.video.database.PlayRecordDao;
import com.elnoren.video.database.PlaybackLog;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.video.document.VideoSeriesInfo;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Job 80: the open course tile lists the recommended courses; play opens the player on the course's episodes. */
@RunWith(RobolectricTestRunner.class)
public class OpenCourseVideoTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so records added in one test never reach
     * another.
     */
    private BackendServer server;
    /**
     * Robolectric's application, used for string resources, the cache directory that holds cover
     * files, player intents and the DAO lookup.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Records added later with addRecord are served under the path they are added with.
        server = BackendServer.start("ann", "secret", "Unit");
        // Set before any activity is built, because the tile and both screens start fetching
        // during setup and need this test's server address.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // The play log DAOs are process-wide singletons bound to the first application they see;
        // each test has a fresh application and database, so they are bound anew.
        for (Class<?> dao : new Class<?>[]{PlaybackLog.class, PlayRecordDao.class}) {
            // getDeclaredField throws if the singleton field is renamed, which fails setUp before
            // any test runs.
            Field instance = dao.getDeclaredField("instance");
            instance.setAccessible(true);
            // The field is static, so the target object passed is null; the next getInstance then
            // builds a DAO for the current application.
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        // Stops the stub so its port and threads are freed before the next test starts another.
        server.stop();
    }

    /**
     * Polls the condition up to 1400 times, sleeping 25 ms and then running every task due on the
     * main looper, so results that background work posts to the main thread get delivered. The
     * condition is checked once more after the loop, and assertTrue fails the test on a timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before sleeping, so a condition that already holds costs no
        // wait.
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            // Without draining the looper, callbacks posted to the main thread would never run
            // while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first, pre-order walk that collects every view of the given type, the root included.
     * Matches therefore come in layout order, so get(0) is the first such view in the tree. The
     * list passed in is filled and returned.
     */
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

    /**
     * All values are strings, and the episode belongs to series 88, Optics, with an empty m3u8 and
     * cover. Callers override seriesid, series or coverurl with a further put, which replaces the
     * earlier value.
     */
    private static JSONObject episode(String id, String title, String url) throws Exception {
        return new JSONObject().put("id", id).put("seriesid", "88").put("series", "Optics").put("title", title)
                .put("url1", url).put("m3u8", "").put("playtimes", "0").put("coverurl", "").put("score", "5")
                .put("scorecount", "1").put("owner", "Dr. Lee").put("cateid", "3");
    }

    @Test
    public void tileListsCoursesAndPlayOpensTheEpisodes() throws Exception {
        // Two recommendations: the first, Optics, is expected as the visible page, and the two
        // records give two page dots.
        server.addRecord("/apps/opencourse/recommend", new JSONObject().put("videoid", 88).put("videoname", "Optics")
                .put("college", "North College").put("lecturer", "Dr. Lee").put("period", 2));
        server.addRecord("/apps/opencourse/recommend", new JSONObject().put("videoid", 89).put("videoname", "Waves")
                .put("college", "North College").put("lecturer", "Dr. Lee").put("period", 1));
        // Each episode's url1 points at the stub's media path; the player is expected to load the
        // first episode's url1.
        server.addRecord("/apps/opencourse/videos", episode("1", "Lenses", server.getBaseUrl() + "/media/1.mp4"));
        server.addRecord("/apps/opencourse/videos", episode("2", "Mirrors", server.getBaseUrl() + "/media/2.mp4"));

        Intent started = openCourseTile();
        assertEquals(OpenCourseActivity.class.getName(), started.getComponent().getClassName());
        OpenCourseActivity courses = Robolectric.buildActivity(OpenCourseActivity.class, started).setup().get();
        // The recommendation pages are inflated only after the background load, so the title view
        // does not exist at setup.
        await(() -> courses.findViewById(R.id.tvRecommendTitle) != null);
        assertEquals("Optics", ((TextView) courses.findViewById(R.id.tvRecommendTitle)).getText().toString());
        // the second recommendation, paged to, checks its dot
        RadioGroup dots = (RadioGroup) courses.findViewById(R.id.rgContainer);
        // One dot per recommendation, so two records give two dots once they have loaded.
        await(() -> dots.getChildCount() == 2);
        ((ViewPager) courses.findViewById(R.id.myContentContainer)).setCurrentItem(1);
        // setCurrentItem runs the page-change listener synchronously, so the second dot is checked
        // without idling the looper.
        assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());

        courses.findViewById(R.id.btnPlay).performClick();
        // Robolectric records the started intent rather than launching it, so the test builds the
        // player from that intent itself.
        Intent play = shadowOf(courses).getNextStartedActivity();
        assertEquals(SsvideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        SsvideoPlayerActivity player = Robolectric.buildActivity(SsvideoPlayerActivity.class, play).setup().get();
        // The first VideoView in the player's tree; its shadow exposes the URI the player set.
        ShadowVideoView video = shadowOf(findAll(player.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0));
        await(() -> video.getVideoURIString() != null);
        // The URI is the first episode's url1, so play starts at episode one.
        assertEquals(server.getBaseUrl() + "/media/1.mp4", video.getVideoURIString());
        ListView episodes = findAll(player.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        assertEquals(2, episodes.getAdapter().getCount());
        // The list items are strings built from the position plus one and the title, so position 1
        // gives "2. Mirrors".
        assertEquals("2. Mirrors", episodes.getAdapter().getItem(1));

        // The shadow never prepares media itself, so the prepared listener is invoked by hand with
        // a null player argument.
        video.getOnPreparedListener().onPrepared(null);
        // START shows that the player starts playback as soon as the video is prepared.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /** The course task hands each recommended course to its callback on the main thread (it did so on its worker thread). */
    @Test
    public void courseTaskHandsCoursesOnTheMainThread() throws Exception {
        // A single recommendation record, so exactly one progress callback is expected.
        server.addRecord("/apps/opencourse/recommend", new JSONObject().put("videoid", 88).put("videoname", "Optics"));
        List<Thread> threads = new ArrayList<Thread>();
        CourseLoadTask task = new CourseLoadTask();
        // Only onUpdateProgress is overridden; it records the thread that delivered each course.
        task.setCallback(new TaskCallback2() {
            @Override
            public void onUpdateProgress(Object progress) {
                threads.add(Thread.currentThread());
            }
        });
        // The URL template is filled with the two integers it takes, and the request goes to the
        // stub's recommend path.
        task.execute(new String[]{String.format(AppUrls.RECOMMEND_LIST_URL, 1, 20)});
        // await also drains the main looper, which is where the progress callback is expected to
        // land before the task reports it has finished.
        await(task::isFinished);
        // Comparing with a singleton list checks both that there was exactly one callback and that
        // it ran on the main looper's thread.
        assertEquals(java.util.Collections.singletonList(Looper.getMainLooper().getThread()), threads);
    }

    /** Job 82: the open course tile with nothing played yet says there is no play record. */
    @Test
    public void emptyPlayHistorySaysThereIsNoRecord() throws Exception {
        // No recommendation is seeded and nothing has been played, so the history is empty.
        Robolectric.buildActivity(OpenCourseActivity.class, openCourseTile()).setup();
        // equals is called on the expected string, so a null result while no toast has yet been
        // shown simply keeps await polling.
        await(() -> context.getString(R.string.no_play_record).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A URL that is no URI has no parameter to give (asking it for one threw). */
    @Test
    public void urlThatIsNoUriHasNoParam() {
        // The space in the path makes URI parsing fail; the call must return null rather than
        // throw.
        assertNull(com.elnoren.video.support.NetworkUtils2.getUrlParam("http://host/a b.jpg?rw=3", "rw"));
    }

    /** Job 82: the recommendations' page dots stand in a row under the pager (they stood in a column, one under the other). */
    @Test
    public void recommendationDotsStandInARow() throws Exception {
        server.addRecord("/apps/opencourse/recommend", new JSONObject().put("videoid", 88).put("videoname", "Optics"));
        server.addRecord("/apps/opencourse/recommend", new JSONObject().put("videoid", 89).put("videoname", "Waves"));
        OpenCourseActivity courses = Robolectric.buildActivity(OpenCourseActivity.class, openCourseTile()).setup().get();
        RadioGroup dots = (RadioGroup) courses.findViewById(R.id.rgContainer);
        // Waiting for a non-zero width ensures layout has run; before it every position is 0 and
        // the row checks would pass vacuously.
        await(() -> dots.getChildCount() == 2 && dots.getChildAt(1).getWidth() > 0);
        // Equal tops place the two dots in one row.
        assertEquals(dots.getChildAt(0).getTop(), dots.getChildAt(1).getTop());
        // A strict comparison requires a gap: left equal to right would mean the dots merely
        // touch.
        assertTrue(dots.getChildAt(1).getLeft() > dots.getChildAt(0).getRight());
    }

    /** Job 82: a recommended course's page takes its part of the screen down to the dots at its foot (it stood in a 200 dp strip, blank under the dots). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void recommendationPageReachesItsDotsAtTheFoot() throws Exception {
        server.addRecord("/apps/opencourse/recommend", new JSONObject().put("videoid", 88).put("videoname", "Optics"));
        OpenCourseActivity courses = Robolectric.buildActivity(OpenCourseActivity.class, openCourseTile()).setup().get();
        RadioGroup dots = (RadioGroup) courses.findViewById(R.id.rgContainer);
        await(() -> dots.getChildCount() == 1 && dots.getChildAt(0).getWidth() > 0);
        // The dot group's parent is the area the recommendation page lays out in; the dots' bottom
        // equalling its height puts them at its foot with nothing blank below.
        View part = (View) dots.getParent();
        assertEquals(part.getHeight(), dots.getBottom());
        // The pager gets a real height rather than collapsing to zero.
        assertTrue(courses.findViewById(R.id.myContentContainer).getHeight() > 0);
    }

    /** Job 82: the play history's list takes its part of the screen down to the buttons' foot (it stood in a 200 dp strip, blank under it). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void playHistoryListReachesItsPartsFoot() throws Exception {
        // visible() attaches the window, so layout runs and window locations are computed.
        OpenCourseActivity courses = Robolectric.buildActivity(OpenCourseActivity.class, openCourseTile()).setup().visible().get();
        // Runs pending fragment and layout work before positions are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The fragment tagged "record" hosts the play history; its view's parent is the part of
        // the screen the history occupies.
        View list = courses.findViewById(R.id.lvRecord), part = (View) courses.getSupportFragmentManager().findFragmentByTag("record").getView().getParent();
        int[] at = new int[2], foot = new int[2];
        list.getLocationInWindow(at);
        part.getLocationInWindow(foot);
        // Both bottoms in window coordinates: the list's bottom must equal the bottom of its part.
        assertEquals(foot[1] + part.getHeight(), at[1] + list.getHeight());
    }

    /** Job 82: the name and details of a recommended course with a picture can be scrolled to below it (the picture frame took all the page, leaving them no room). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void recommendationWithAPictureShowsItsName() throws Exception {
        // A real PNG in the cache directory lets the cover be given as a file URI.
        File cover = File.createTempFile("optics", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out); // taller than the page
        }
        server.addRecord("/apps/opencourse/recommend", new JSONObject().put("videoid", 88).put("videoname", "Optics")
                .put("college", "North College").put("lecturer", "Dr. Lee").put("period", 2)
                .put("videobigcover", Uri.fromFile(cover).toString()));
        OpenCourseActivity courses = Robolectric.buildActivity(OpenCourseActivity.class, openCourseTile()).setup().get();
        // Three conditions: the image view exists, its picture has loaded, and the title has been
        // measured after the picture arrived.
        await(() -> courses.findViewById(R.id.imageView) != null && ((ImageView) courses.findViewById(R.id.imageView)).getDrawable() != null
                && courses.findViewById(R.id.tvRecommendTitle).getHeight() > 0); // the picture shown, the page laid out again
        TextView title = (TextView) courses.findViewById(R.id.tvRecommendTitle);
        assertEquals("Optics", title.getText().toString());
        // With immediate set, scrolling parents are asked to bring the title's whole rectangle
        // into view at once.
        title.requestRectangleOnScreen(new android.graphics.Rect(0, 0, title.getWidth(), title.getHeight()), true); // the finger scrolls down to it
        shadowOf(Looper.getMainLooper()).idle();
        // getGlobalVisibleRect returns true only if some part of the title is now on screen.
        assertTrue(title.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** Job 82: after a turn on the download tab, the downloads stay shown (the play history took their place). */
    @Test
    public void turnOnTheDownloadTabShowsTheDownloadsAlone() throws Exception {
        server.addRecord("/apps/opencourse/recommend", new JSONObject().put("videoid", 88).put("videoname", "Optics")
                .put("college", "North College").put("lecturer", "Dr. Lee").put("period", 2));
        ActivityController<OpenCourseActivity> controller = Robolectric.buildActivity(OpenCourseActivity.class, openCourseTile()).setup();
        await(() -> controller.get().findViewById(R.id.tvRecommendTitle) != null);
        // The download tab is found by its label text; get() throws, failing the test, if no such
        // button exists.
        findAll(controller.get().getWindow().getDecorView(), Button.class, new ArrayList<Button>()).stream()
                .filter(b -> "下载".contentEquals(b.getText())).findFirst().get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The current configuration is copied and only its orientation is changed.
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Unless the activity handles the change itself, configurationChange recreates it, so
        // controller.get() is read again afterwards.
        controller.configurationChange(turned);
        // Gives the rebuilt screen's posted and delayed work a second to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = controller.get().getWindow().getDecorView();
        // Some visible text shows the empty-download message, proving that the download tab
        // survived the turn.
        assertTrue(findAll(root, TextView.class, new ArrayList<TextView>()).stream()
                .anyMatch(t -> visible(t) && "暂无下载视频".contentEquals(t.getText())));
        // The history list, if it is present at all, must not be visible.
        assertFalse(findAll(root, ListView.class, new ArrayList<ListView>()).stream()
                .anyMatch(l -> l.getId() == R.id.lvRecord && visible(l)));
        // Exactly one pager in the tree, so the rebuilt screen does not stack a second copy of its
        // content.
        assertEquals(1, findAll(root, ViewPager.class, new ArrayList<ViewPager>()).size());
    }

    /** Job 82: the courses still loading when the screen was left by Home are shown on return (it kept saying it loads). */
    @Test
    public void coursesLoadingWhenLeftByHomeShowOnReturn() throws Exception {
        server.addRecord("/apps/opencourse/recommend", new JSONObject().put("videoid", 88).put("videoname", "Optics")
                .put("college", "North College").put("lecturer", "Dr. Lee").put("period", 2));
        CountDownLatch arrived = new CountDownLatch(1);
        // The test uses arrived to learn that the recommend request has reached the stub, and
        // release to let the stub's answer go.
        CountDownLatch release = HeldAnswers.holdAnswer(server, "/apps/opencourse/recommend", arrived);
        ActivityController<OpenCourseActivity> controller = Robolectric.buildActivity(OpenCourseActivity.class, openCourseTile()).setup();
        // Proceeds only while the request is certainly in flight, so the screen is stopped
        // mid-load.
        assertTrue(arrived.await(30, TimeUnit.SECONDS));
        // The screen is paused and stopped as by Home, before the answer exists.
        controller.pause().stop();
        // The answer is let go while the screen is stopped.
        release.countDown();
        // Lets the result arrive and be handled while the activity is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Return to the screen, and the result delivered while it was away must be shown.
        controller.restart().start().resume();
        await(() -> controller.get().findViewById(R.id.tvRecommendTitle) != null);
        assertEquals("Optics", ((TextView) controller.get().findViewById(R.id.tvRecommendTitle)).getText().toString());
    }

    /** Whether the view and all its parents are visible (the turned screen is not attached to a window here). */
    private static boolean visible(View view) {
        // Walks up from the view while each parent is a View; any view that is INVISIBLE or GONE
        // on the way yields false, and a parent that is not a View ends the walk.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** The screen that a tap on the home's open course tile starts. */
    private Intent openCourseTile() {
        // A bare activity stands as the launcher host; the intent it starts is what the tile would
        // open.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo tile = new AppInfo();
        // The tile's id comes from the same string resource the app uses, so AppLauncher treats it
        // as the open-course tile.
        tile.setAppId(context.getString(R.string.site_id_open_course));
        tile.setName("Open courses");
        tile.setAvailable(1);
        new AppLauncher(home).launchApp(tile);
        // Pops the intent that launchApp started; it is null if nothing was started, which the
        // callers would then dereference.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void seriesWithoutEpisodesShowsItsTitleAndPlaysNothing() throws Exception {
        // No episode records are seeded, so the series' list comes back empty.
        VideoSeriesInfo series = new VideoSeriesInfo();
        series.setSerid("77");
        series.setTitle("Empty series");
        Bundle extras = new Bundle();
        extras.putSerializable("SeriesInfo", series);
        extras.putInt("videoType", 1);
        extras.putString("from", SsvideoPlayerActivity.OPEN_COURSE_FROM);
        extras.putString("videoListUrl", server.getBaseUrl() + "/apps/opencourse/videos?seriesId=77");
        SsvideoPlayerActivity player = Robolectric.buildActivity(SsvideoPlayerActivity.class,
                new Intent(context, SsvideoPlayerActivity.class).putExtras(extras)).setup().get();
        // The series title appearing shows that the screen finished handling the empty list.
        await(() -> findAll(player.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()).stream()
                .anyMatch(t -> "Empty series".contentEquals(t.getText())));
        VideoView video = findAll(player.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0);
        // With no episode, no video URI is ever set.
        assertEquals(null, shadowOf(video).getVideoURIString());
    }

    /** A series whose XML list cannot be fetched stops showing that it loads (it kept loading with no list). */
    @Test
    public void seriesWhoseXmlListFailsStopsLoading() throws Exception {
        VideoSeriesInfo series = new VideoSeriesInfo();
        series.setSerid("77");
        series.setTitle("Lost series");
        Bundle extras = new Bundle();
        extras.putSerializable("SeriesInfo", series);
        extras.putInt("videoType", 1); // no "from": the list is the series' XML, which the server does not give
        SsvideoPlayerActivity player = Robolectric.buildActivity(SsvideoPlayerActivity.class,
                new Intent(context, SsvideoPlayerActivity.class).putExtras(extras)).setup().get();
        // The first progress bar in the tree is the loading indicator, which must end up GONE once
        // the fetch fails.
        View loading = findAll(player.getWindow().getDecorView(), android.widget.ProgressBar.class, new ArrayList<android.widget.ProgressBar>()).get(0);
        await(() -> loading.getVisibility() == View.GONE);
    }

    /** Optics (series 88) with its episodes Lenses and Mirrors, opened in the player once its first video is set: its window. */
    private View opticsPlayer(ActivityController<SsvideoPlayerActivity>[] out) throws Exception {
        // Two Optics episodes, so the list has Lenses at position 0 and Mirrors at position 1.
        server.addRecord("/apps/opencourse/videos", episode("1", "Lenses", server.getBaseUrl() + "/media/1.mp4"));
        server.addRecord("/apps/opencourse/videos", episode("2", "Mirrors", server.getBaseUrl() + "/media/2.mp4"));
        View root = player(out, "88", "Optics").getWindow().getDecorView();
        // Returns only after the first video URI is set, so callers can work on the episode list
        // and the video at once.
        await(() -> shadowOf(findAll(root, VideoView.class, new ArrayList<VideoView>()).get(0)).getVideoURIString() != null);
        return root;
    }

    /**
     * Builds and sets up a player for one series through the open-course path, with the episode
     * list fetched from the stub by series id. The controller goes into out[0], replacing any
     * earlier one, so callers destroy the previous player before opening another.
     */
    private SsvideoPlayerActivity player(ActivityController<SsvideoPlayerActivity>[] out, String id, String title) {
        VideoSeriesInfo series = new VideoSeriesInfo();
        series.setSerid(id);
        series.setTitle(title);
        Bundle extras = new Bundle();
        extras.putSerializable("SeriesInfo", series);
        extras.putInt("videoType", 1);
        // Unlike the bare extras in the two empty and lost series tests, this adds canTraceAfter
        // and moduleId.
        extras.putBoolean("canTraceAfter", true);
        extras.putInt("moduleId", 1);
        extras.putString("from", SsvideoPlayerActivity.OPEN_COURSE_FROM);
        extras.putString("videoListUrl", server.getBaseUrl() + "/apps/opencourse/videos?seriesId=" + id);
        out[0] = Robolectric.buildActivity(SsvideoPlayerActivity.class,
                new Intent(context, SsvideoPlayerActivity.class).putExtras(extras)).setup();
        return out[0].get();
    }

    /** Job 82: a series moved up into a deleted record's row shows none of that record's cover. */
    @Test
    @SuppressWarnings("unchecked")
    public void historyRowDoesNotKeepADeletedRecordsCover() throws Exception {
        // A small real PNG, served as a file URI, gives Optics' episode a cover.
        File cover = File.createTempFile("optics", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The Waves episode keeps the empty coverurl that episode() sets.
        server.addRecord("/apps/opencourse/videos", episode("5", "Rays", server.getBaseUrl() + "/media/5.mp4")
                .put("seriesid", "89").put("series", "Waves")); // no cover
        server.addRecord("/apps/opencourse/videos", episode("1", "Lenses", server.getBaseUrl() + "/media/1.mp4")
                .put("coverurl", Uri.fromFile(cover).toString()));
        ActivityController<SsvideoPlayerActivity>[] controller = new ActivityController[1];
        // Each series is opened, waited on until its video is set, destroyed, and given a second
        // of idling so its play record is written; Optics, played last, comes first in the
        // history.
        for (String[] series : new String[][] {{"89", "Waves"}, {"88", "Optics"}}) { // Optics last: the top row
            VideoView video = findAll(player(controller, series[0], series[1]).getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0);
            await(() -> shadowOf(video).getVideoURIString() != null);
            controller[0].pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Built without an intent; only the history list is used here.
        OpenCourseActivity courses = Robolectric.buildActivity(OpenCourseActivity.class).setup().get();
        ListView history = (ListView) courses.findViewById(R.id.lvRecord);
        // A child count of 2 means both rows have been laid out, not just counted by the adapter.
        await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2 && history.getChildCount() == 2); // its rows laid out
        ImageView top = (ImageView) history.getChildAt(0).findViewById(R.id.ivCover);
        // The top row, Optics, shows its cover before the deletion, so the reused row view holds a
        // picture.
        await(() -> top.getDrawable() != null);

        // The long press on row 0 enters selection with Optics marked.
        history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(0), 0, 0); // marks Optics
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only a delete button that is shown counts, and it is found by its label text.
        findAll(courses.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).stream()
                .filter(b -> b.isShown() && "删除".contentEquals(b.getText())).findFirst().get().performClick();
        // Confirms the deletion dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> history.getAdapter().getCount() == 1 && history.getChildCount() == 1);
        // Waves has moved up into row 0, which reuses the view that showed Optics.
        assertEquals("Waves", ((TextView) history.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        // Waves has no cover, so the reused row view must show no picture.
        assertNull(((ImageView) history.getChildAt(0).findViewById(R.id.ivCover)).getDrawable());
    }

    /** Job 82: the episode left off is where the series starts again (and after Home the video goes on where it was), and it is in the play history. */
    @Test
    @SuppressWarnings("unchecked")
    public void resumesTheEpisodeLeftOffAndListsItInTheHistory() throws Exception {
        server.addRecord("/apps/opencourse/videos", episode("1", "Lenses", server.getBaseUrl() + "/media/1.mp4"));
        server.addRecord("/apps/opencourse/videos", episode("2", "Mirrors", server.getBaseUrl() + "/media/2.mp4"));
        ActivityController<SsvideoPlayerActivity>[] controller = new ActivityController[1];
        SsvideoPlayerActivity first = player(controller, "88", "Optics");
        ShadowVideoView video = shadowOf(findAll(first.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0));
        await(() -> video.getVideoURIString() != null);
        ListView episodes = findAll(first.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // Position 1 is Mirrors; the click must switch the video straight away.
        episodes.performItemClick(episodes.getAdapter().getView(1, null, episodes), 1, 1);
        assertEquals(server.getBaseUrl() + "/media/2.mp4", video.getVideoURIString());
        // Home and back: the device's VideoView lets its player go with the surface, reopens the video at 0 and
        // prepares it again; it goes on where it was left
        video.getOnPreparedListener().onPrepared(null);
        VideoView view = findAll(first.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0);
        // Playback is put at 30 s before the screen is left.
        view.seekTo(30000);
        controller[0].pause().stop();
        // Writes the shadow's private position field to 0, as a device reopening the video would.
        ReflectionHelpers.setField(video, "currentPosition", 0);
        controller[0].restart().resume();
        // On the new preparation the player must seek back to the 30 s it saved.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(30000, view.getCurrentPosition());
        controller[0].pause().stop().destroy();

        // A new player for the same series has to begin at Mirrors, the episode left off, not at
        // the first episode.
        SsvideoPlayerActivity again = player(controller, "88", "Optics");
        ShadowVideoView resumed = shadowOf(findAll(again.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0));
        await(() -> resumed.getVideoURIString() != null);
        assertEquals(server.getBaseUrl() + "/media/2.mp4", resumed.getVideoURIString());
        controller[0].pause().stop().destroy();
        // a second series played is listed too
        server.addRecord("/apps/opencourse/videos", episode("5", "Rays", server.getBaseUrl() + "/media/5.mp4")
                .put("seriesid", "89").put("series", "Waves"));
        // Waves is played last, so it takes history row 0 and Optics moves to row 1.
        SsvideoPlayerActivity waves = player(controller, "89", "Waves");
        VideoView rays = findAll(waves.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0);
        await(() -> shadowOf(rays).getVideoURIString() != null);
        controller[0].pause().stop().destroy();

        OpenCourseActivity courses = Robolectric.buildActivity(OpenCourseActivity.class).setup().get();
        ListView history = (ListView) courses.findViewById(R.id.lvRecord);
        await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 2);
        // Row 1 is Optics, and it names Mirrors, the episode left off.
        TextView row = (TextView) history.getAdapter().getView(1, null, history).findViewById(R.id.tvName);
        assertEquals("第2讲   Mirrors", row.getText().toString());

        // a long press marks the row, a tap the other; delete, confirmed, drops them from the list and the store;
        // Back leaves the edit mode
        history.getOnItemLongClickListener().onItemLongClick(history, row, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        // Row 0's name view is located in window coordinates so that a real touch can be aimed at
        // it.
        history.getChildAt(0).findViewById(R.id.tvName).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at 10 and 5 px inside the name view, sent through the decor view,
            // make a tap on row 0 that marks Waves too.
            courses.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + 5, 0));
        }
        // The click from a tap is posted, so the looper is idled before deleting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        findAll(courses.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).stream()
                .filter(b -> b.isShown() && "删除".contentEquals(b.getText())).findFirst().get().performClick();
        // a system-alert window needs the overlay permission, which nothing asks for
        assertNotEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().type);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both marked rows are gone from the list.
        assertEquals(0, history.getAdapter().getCount());
        // They are gone from the stored play records as well, not just from the adapter.
        assertTrue(PlayRecordDao.getInstance(context).queryAll().isEmpty());
        courses.onBackPressed();
        // Back only leaves edit mode; the screen does not finish.
        assertFalse(courses.isFinishing());
    }
    /** Job 82: the play history gives the place a series was left at as minutes and seconds (it read "2 5" for 2:05). */
    @Test
    @SuppressWarnings("unchecked")
    public void historyRowShowsThePlaceLeftAtAsMinutesAndSeconds() throws Exception {
        server.addRecord("/apps/opencourse/videos", episode("1", "Lenses", server.getBaseUrl() + "/media/1.mp4"));
        ActivityController<SsvideoPlayerActivity>[] controller = new ActivityController[1];
        VideoView video = findAll(player(controller, "88", "Optics").getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0);
        await(() -> shadowOf(video).getVideoURIString() != null);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // 125000 ms is 125 s, which is 2 minutes and 5 seconds, shown as 02:05.
        video.seekTo(125000);
        controller[0].pause().stop().destroy();

        OpenCourseActivity courses = Robolectric.buildActivity(OpenCourseActivity.class).setup().get();
        ListView history = (ListView) courses.findViewById(R.id.lvRecord);
        await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        String time = ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tvTime)).getText().toString();
        // endsWith allows text before the time; the failure message carries the actual text.
        assertTrue(time, time.endsWith("02:05"));
    }

    /** Job 80: leaving the series again before its video has started keeps the place it was left at (it began at 0:00 next time). */
    @Test
    @SuppressWarnings("unchecked")
    public void leavingBeforeTheVideoStartsKeepsThePlace() throws Exception {
        server.addRecord("/apps/opencourse/videos", episode("1", "Lenses", server.getBaseUrl() + "/media/1.mp4"));
        ActivityController<SsvideoPlayerActivity>[] controller = new ActivityController[1];
        // Holds the last opened player's video; it is assigned from the effectively final shown,
        // which the lambda needs.
        VideoView view = null;
        for (int open = 0; open < 3; open++) {
            SsvideoPlayerActivity player = player(controller, "88", "Optics");
            VideoView shown = findAll(player.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0);
            await(() -> shadowOf(shown).getVideoURIString() != null);
            view = shown;
            if (open == 0) {
                // Only the first opening plays and is left at 30 s.
                shadowOf(shown).getOnPreparedListener().onPrepared(null);
                shown.seekTo(30000);
            }
            // Openings 0 and 1 are left with Back; the second is left before its video is
            // prepared, and opening 2 stays open.
            if (open < 2) {
                // the second time Back comes while the video is still being fetched
                player.onBackPressed();
                controller[0].pause().stop().destroy();
            }
        }
        // The third opening is prepared only now and must resume at 30 s, the place kept through
        // the unprepared second visit.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        assertEquals(30000, view.getCurrentPosition());
    }

    /** Job 80: turning the phone leaves the player open on its video (the turn closed the player). */
    @Test
    @SuppressWarnings("unchecked")
    public void turningThePhoneKeepsThePlayerOpen() throws Exception {
        server.addRecord("/apps/opencourse/videos", episode("1", "Lenses", server.getBaseUrl() + "/media/1.mp4"));
        ActivityController<SsvideoPlayerActivity>[] controller = new ActivityController[1];
        SsvideoPlayerActivity player = player(controller, "88", "Optics");
        ShadowVideoView video = shadowOf(findAll(player.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0));
        await(() -> video.getVideoURIString() != null);
        Configuration turned = new Configuration(player.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // With the configuration change the player handles itself, the controller keeps the same
        // instance.
        controller[0].configurationChange(turned);
        assertFalse(player.isFinishing());
        // The same instance shows that the activity was not recreated.
        assertSame(player, controller[0].get());
        assertEquals(server.getBaseUrl() + "/media/1.mp4", video.getVideoURIString());
    }
    /** Job 80: another episode picked while one plays shows no time of the episode left (00:30 stood under it while it loaded). */
    @Test
    @SuppressWarnings("unchecked")
    public void episodePickedShowsNoTimeOfTheEpisodeLeft() throws Exception {
        ActivityController<SsvideoPlayerActivity>[] controller = new ActivityController[1];
        View root = opticsPlayer(controller);
        VideoView view = findAll(root, VideoView.class, new ArrayList<VideoView>()).get(0);
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        view.seekTo(30000);
        // A second of idling lets the controls' periodic update show 00:30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the controls follow the video
        // The time label is found by its text, which starts with the current position.
        TextView time = findAll(root, TextView.class, new ArrayList<TextView>()).stream()
                .filter(t -> t.getText().toString().startsWith("00:30/")).findFirst().get();
        android.widget.SeekBar bar = findAll(root, android.widget.SeekBar.class, new ArrayList<android.widget.SeekBar>()).get(0);

        ListView episodes = findAll(root, ListView.class, new ArrayList<ListView>()).get(0);
        episodes.performItemClick(episodes.getAdapter().getView(1, null, episodes), 1, 1);
        assertEquals(server.getBaseUrl() + "/media/2.mp4", shadowOf(view).getVideoURIString());
        // The time label is blank straight after the switch.
        assertEquals("", time.getText().toString()); // as on a player just opened, until Mirrors plays
        // The seek bar is back at 0 for the new episode.
        assertEquals(0, bar.getProgress());
        controller[0].pause().stop().destroy();
    }

    /** Job 80: a video paused before Home stays paused on return (it played on by itself). */
    @Test
    @SuppressWarnings("unchecked")
    public void videoPausedBeforeHomeStaysPausedOnReturn() throws Exception {
        server.addRecord("/apps/opencourse/videos", episode("1", "Lenses", server.getBaseUrl() + "/media/1.mp4"));
        ActivityController<SsvideoPlayerActivity>[] controller = new ActivityController[1];
        View root = player(controller, "88", "Optics").getWindow().getDecorView();
        ShadowVideoView video = shadowOf(findAll(root, VideoView.class, new ArrayList<VideoView>()).get(0));
        await(() -> video.getVideoURIString() != null);
        video.getOnPreparedListener().onPrepared(null);
        // The first button in the tree is the play and pause button.
        Button pause = findAll(root, Button.class, new ArrayList<Button>()).get(0);
        pause.performClick();
        // Home and back: the device's VideoView prepares the video again
        controller[0].pause().stop().restart().start().resume();
        video.getOnPreparedListener().onPrepared(null);
        // After the new preparation the video stays paused.
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // The button shows the play label that matches the paused state.
        assertEquals(">", pause.getText().toString());
    }

    /** Job 80: a series reopened from the play history is titled with the series (it took the episode left at: "Mirrors Lenses"). */
    @Test
    @SuppressWarnings("unchecked")
    public void seriesOpenedFromTheHistoryIsTitledWithTheSeries() throws Exception {
        ActivityController<SsvideoPlayerActivity>[] controller = new ActivityController[1];
        View root = opticsPlayer(controller);
        VideoView view = findAll(root, VideoView.class, new ArrayList<VideoView>()).get(0);
        ListView episodes = findAll(root, ListView.class, new ArrayList<ListView>()).get(0);
        // Picking Mirrors makes it the episode left at in the history.
        episodes.performItemClick(episodes.getAdapter().getView(1, null, episodes), 1, 1);
        controller[0].pause().stop().destroy();

        OpenCourseActivity courses = Robolectric.buildActivity(OpenCourseActivity.class).setup().get();
        ListView history = (ListView) courses.findViewById(R.id.lvRecord);
        await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        // Tapping the only history row starts the player for Optics.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        SsvideoPlayerActivity again = Robolectric.buildActivity(SsvideoPlayerActivity.class, shadowOf(courses).getNextStartedActivity()).setup().get();
        View shown = again.getWindow().getDecorView();
        await(() -> shadowOf(findAll(shown, VideoView.class, new ArrayList<VideoView>()).get(0)).getVideoURIString() != null);
        ListView list = findAll(shown, ListView.class, new ArrayList<ListView>()).get(0);
        // Picking Lenses, position 0, after the reopen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The first text view in the player is its title: the series name followed by the
        // episode's title.
        assertEquals("Optics Lenses", findAll(shown, TextView.class, new ArrayList<TextView>()).get(0).getText().toString());
        again.onBackPressed();
    }

    /** Job 80: the episode list marks the episode playing (no row was marked, the one resumed nor one picked). */
    @Test
    @SuppressWarnings("unchecked")
    public void episodeListMarksTheEpisodePlaying() throws Exception {
        ActivityController<SsvideoPlayerActivity>[] controller = new ActivityController[1];
        View root = opticsPlayer(controller);
        ListView episodes = findAll(root, ListView.class, new ArrayList<ListView>()).get(0);
        // Lets the rows lay out, so their activated state can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // The resumed first episode's row is marked on opening.
        assertTrue(episodes.getChildAt(0).isActivated());
        episodes.performItemClick(episodes.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(episodes.getChildAt(0).isActivated());
        // After picking position 1, only that row is marked.
        assertTrue(episodes.getChildAt(1).isActivated());
        controller[0].get().onBackPressed();
    }
}
