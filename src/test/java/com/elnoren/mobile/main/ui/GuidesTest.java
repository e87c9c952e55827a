/*
 * These Robolectric tests check the guides and the one-time database move that the launcher can
 * open before the main screen. start() stands in for a fresh launch of the splash screen. It
 * clears two app flags, waits past the splash timer and its loaders, and returns every screen the
 * splash started, newest first. The first test runs three launches in a row, and each launch
 * depends on the marks the earlier ones left, so their order matters. The other tests drive each
 * guide and the move on their own.
 */
package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.app.AppDelegate;
import com.elnoren.mobile.database.DatabaseManager;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.database.NoteDatabaseManager;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.db.NoteImgsTable;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Job 3: the first-run guide, the new-version guide and the one-off database move. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    /**
     * Polls every 25 ms and runs the queued main-looper tasks after each sleep. The last assert
     * fails the test if the condition never came true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search that returns the first ImageButton in child order, or null. The null is
     * used below to show that no enter button exists before the last guide page.
     */
    private static ImageButton findImageButton(View view) {
        if (view instanceof ImageButton) {
            return (ImageButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageButton found = findImageButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The launcher after its 3 s: the screens it opens, the latest first (the one above the others). */
    private static List<String> start() throws Exception {
        AppDelegate.getInstance(RuntimeEnvironment.getApplication()).setCacheReady(false); // a new process
        // Clears the chat flag as well, so each launch takes the startup path of a new process.
        AppDelegate.getInstance(RuntimeEnvironment.getApplication()).setChatInitialized(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Moves the looper clock past the splash's 3 s timer, so the screens it opens afterwards
        // have been started.
        shadowOf(Looper.getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        await(() -> !splash.getSupportLoaderManager().hasRunningLoaders()); // the ad's answer must not reach the next test
        List<String> opened = new ArrayList<String>();
        // Empties the started-activity queue. The shadow hands back the newest intent first, so
        // the list runs from the top screen down.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            opened.add(started.getComponent().getClassName());
        }
        return opened;
    }

    /** J3 from the start: the first start moves the data under the first-run guide, the next shows the new version's guide, then the main screen. */
    @Test
    public void guidesShowOnTheStartsTheirMarksCallFor() throws Exception {
        BackendServer server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout(); // whoever an earlier test left signed in
        try {
            // The first launch starts the data move and then the first-run guide above it, which
            // is why the guide comes first in the list.
            assertEquals(Arrays.asList(NewhandNavigationActivity.class.getName(), DbDataMoveActivity.class.getName()), start());
            // Started intents are not run by Robolectric, so the move is built here and left to
            // finish.
            DbDataMoveActivity move = Robolectric.buildActivity(DbDataMoveActivity.class).setup().get();
            await(move::isFinishing);
            assertEquals(MainTabActivity.class.getName(), shadowOf(move).getNextStartedActivity().getComponent().getClassName());

            assertEquals(Arrays.asList(NewVersionGuidePageActivity.class.getName()), start());
            NewVersionGuidePageActivity guide = Robolectric.buildActivity(NewVersionGuidePageActivity.class).setup().get();
            ((ViewPager) guide.findViewById(R.id.vpShowGuidePage)).setCurrentItem(3);
            shadowOf(Looper.getMainLooper()).idle();
            GroupTestSupport.tap(guide.findViewById(R.id.ivBack));
            assertEquals(MainTabActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

            // With the move done and both guides marked, the third launch opens only the main
            // screen.
            assertEquals(Arrays.asList(MainTabActivity.class.getName()), start());
        } finally {
            // Clears the cache flag again so later tests do not inherit a ready cache from these
            // launches.
            AppDelegate.getInstance(RuntimeEnvironment.getApplication()).setCacheReady(false);
            server.stop();
        }
    }

    @Test
    public void firstRunGuideEndsWithEnterButtonOnLastPage() {
        NewhandNavigationActivity guide = Robolectric.buildActivity(NewhandNavigationActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.myContentContainer);
        // Three pages, so index 2 is the last.
        assertEquals(3, pager.getAdapter().getCount());
        // No ImageButton anywhere in the window while the first page is showing.
        assertNull(findImageButton(guide.getWindow().getDecorView()));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton enter = findImageButton(guide.getWindow().getDecorView());
        enter.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void newVersionGuideLeavesFromLastPageAndIsMarkedShown() {
        NewVersionGuidePageActivity guide = Robolectric.buildActivity(NewVersionGuidePageActivity.class).setup().get();
        View back = guide.findViewById(R.id.ivBack);
        ViewPager pager = guide.findViewById(R.id.vpShowGuidePage);
        // On the first page the leave button is hidden and Back is ignored, so the guide stays
        // open.
        assertEquals(View.GONE, back.getVisibility());
        guide.onBackPressed();
        assertFalse(guide.isFinishing());

        pager.setCurrentItem(3);
        // The button appears as soon as the page is set, before the looper runs. The idle then
        // settles the page before the tap.
        assertEquals(View.VISIBLE, back.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(back);
        assertEquals(MainTabActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(CoverGuideManager.getInstance().shouldShowNewVersionGuide());
    }

    @Test
    public void dbMoveCopiesOldTablesThenOpensMainScreen() throws Exception {
        // A row is put into the older database's note image table. The move must copy it into the
        // table that NoteDatabaseManager opens.
        ContentValues img = new ContentValues();
        img.put(NoteImgsTable.ID, "img1");
        img.put(NoteImgsTable.IMG_URL, "http://example.org/1.png");
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert(NoteImgsTable.TABLE_NAME, null, img);

        DbDataMoveActivity move = Robolectric.buildActivity(DbDataMoveActivity.class).setup().get();
        await(move::isFinishing);
        assertEquals(MainTabActivity.class.getName(), shadowOf(move).getNextStartedActivity().getComponent().getClassName());
        // The success mark defaults to false, so true here means the move set it.
        assertEquals(true, PreferenceUtil.getValue(move, DbDataMoveActivity.SUCCESS_KEY, false));
        Cursor moved = NoteDatabaseManager.getInstance(move).getReadableDatabase().query(NoteImgsTable.TABLE_NAME,
                new String[]{NoteImgsTable.IMG_URL}, NoteImgsTable.ID + " = ?", new String[]{"img1"}, null, null, null);
        // The copied row is looked up by its id "img1" and must keep its image URL.
        assertTrue(moved.moveToFirst());
        assertEquals("http://example.org/1.png", moved.getString(0));
        moved.close();
    }
}
