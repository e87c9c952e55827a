/*
 * Robolectric tests drive ClearDownloadActivity in two ways: with a ClearCacheData parcelled under
 * "cacheData" in the "args" extra, or opened the way a user opens it from MainTabActivity's Mine
 * tab. They check that ticking rows and confirming deletes only the picked files, that the rows
 * leave the list and stay gone, and that the screen's layout, wait sign and result code are right.
 * Before any test builds the activity, screen registers a ClearCacheService binder for the
 * activity to connect to. The clear helper ticks rows by name, presses the right-hand button and
 * then the dialog's OK, and polls through await until the list has shrunk. Some tests first run a
 * real download through DownloadManager against a local server, or write a shelf book, so that the
 * screen has genuine entries to list.
 */
package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import com.elnoren.mobile.main.ui.ClearDownloadActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.BookView;
import com.elnoren.download.service.DownloadService;
import com.elnoren.util.BookFileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** J91: the clear-download screen deletes the picked caches through ClearCacheService. */
@RunWith(RobolectricTestRunner.class)
public class ClearDownloadTest {

    /**
     * Polls the condition, sleeping 25 ms and then idling the main looper each round, so that
     * results the background threads post to the main thread get handled; the closing assertTrue
     * fails the test when the loop runs out before the condition holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds one child cache entry whose name is "cache " plus the id, so id "c1" gives the row
     * "cache c1", which is the name the tests tick by.
     */
    private static ClearCacheItem item(int type, String id, File path) {
        ClearCacheItem item = new ClearCacheItem();
        item.setItemType(type);
        item.setItemId(id);
        item.setItemName("cache " + id);
        item.setItemPath(path.getPath());
        return item;
    }

    /**
     * Returns the activity after setup has taken it through create, start and resume, with the
     * cache service already registered.
     */
    private static ClearDownloadActivity open(Intent intent) {
        return screen(intent).get();
    }

    /**
     * Returns the controller rather than the activity, so a test can recreate the screen later.
     */
    private static ActivityController<ClearDownloadActivity> screen(Intent intent) {
        // the service the screen binds, as the system would hand it over
        ClearCacheService service = Robolectric.setupService(ClearCacheService.class);
        // Maps ClearCacheService's component name to this instance's binder, so a bindService
        // naming that component is connected to it; this must happen before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ClearCacheService.class), service.onBind(null));
        return Robolectric.buildActivity(ClearDownloadActivity.class, intent).setup();
    }

    /** Mine → 清除缓存, as a user opens it (signed out). */
    private static ClearDownloadActivity openFromMineTab() {
        // Signs out first, so the Mine tab and the cache list are built for a signed-out user
        // whatever an earlier test left logged in.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        // A bind made with this intent is answered with the binder of a freshly created
        // AccountService; it is registered before MainTabActivity is built.
        Intent account = new Intent(RuntimeEnvironment.getApplication(), AccountService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(account,
                account.getComponent(), Robolectric.buildService(AccountService.class).create().get().onBind(account));
        // The Mine tab's fragment only exists after the tab click's transaction has run, which is
        // what the idle that follows triggers.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).findViewWithTag(MainTabActivity.TAB_MINE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Mine fragment's list is taken as the third child of its root view.
        ListView mine = (ListView) ((ViewGroup) main.getSupportFragmentManager()
                .findFragmentByTag(MainTabActivity.TAB_MINE).getView()).getChildAt(2);
        // Clicks the list row at position 3, taken as the 清除缓存 row; the started intent is picked
        // up and used to build ClearDownloadActivity with the service bound.
        mine.performItemClick(mine.getAdapter().getView(3, null, mine), 3, 3);
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Ticks the rows named so and clears them, confirmed; returns once they have left the list. */
    private static void clear(ClearDownloadActivity activity, String... names) throws InterruptedException {
        // populateItems lays the rows out, so that getChildAt(row) is the view of adapter position
        // row; each row's first child is its checkbox.
        ListView list = activity.findViewById(R.id.lvClean);
        shadowOf(list).populateItems();
        // The count is taken before clearing; the awaited count assumes each name matches exactly
        // one row, otherwise await fails after its 35 s.
        int count = list.getAdapter().getCount();
        for (int row = 0; row < count; row++) {
            if (java.util.Arrays.asList(names).contains(((ClearCacheItem) list.getAdapter().getItem(row)).getItemName())) {
                ((CheckBox) ((ViewGroup) list.getChildAt(row)).getChildAt(0)).setChecked(true);
            }
        }
        // The right-hand button opens a confirm dialog, and the deletion starts only when that
        // dialog's OK is pressed.
        activity.findViewById(R.id.btnRight).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        await(() -> list.getAdapter().getCount() == count - names.length);
    }

    /** A PDF book downloaded to the shelf: its row and its file of three bytes, which is returned. */
    private static File downloadedShelfBook(String ssid, String title) throws Exception {
        // Inserts a finished PDF book into the shelf database and writes three bytes at the path
        // BookFileUtils gives for it, so the book counts as downloaded.
        Book book = new Book();
        book.ssid = ssid;
        book.title = title;
        book.bookType = Book.Book_Type_Pdf;
        book.completed = Book.BOOK_FINISHED;
        new SqliteShelfDao(RuntimeEnvironment.getApplication()).insert(book);
        File bookFile = BookFileUtils.getDefaultBookFile(book);
        // The default book folder may not exist yet in a fresh test environment, and Files.write
        // would fail without it.
        bookFile.getParentFile().mkdirs();
        Files.write(bookFile.toPath(), new byte[]{1, 2, 3});
        return bookFile;
    }

    /**
     * Searches the view tree depth first and returns the first BookView whose book has the given
     * ssid, or null if there is none.
     */
    private static BookView bookCell(View view, String ssid) {
        if (view instanceof BookView && ((BookView) view).getBook() != null && ssid.equals(((BookView) view).getBook().ssid)) {
            return (BookView) view;
        }
        // The instanceof test in the loop condition makes leaf views skip the loop, so they fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BookView found = bookCell(((ViewGroup) view).getChildAt(i), ssid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** J91, J16: a downloaded shelf book cleared in 清除缓存 leaves the shelf, rather than staying there with no file to open. */
    @Test
    public void clearedShelfBookLeavesTheShelf() throws Exception {
        // The book must be on the shelf before the Mine tab opens, so that the cache list picks it
        // up.
        File bookFile = downloadedShelfBook("geo", "Geography");

        clear(openFromMineTab(), "Geography");
        // The clear must have removed the book's file itself, not just its row in the list.
        assertFalse(bookFile.exists());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService( // the shelf binds it
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
        // A fresh BookShelf reads the shelf again, so a null cell for "geo" means the cleared
        // book's row was removed from the shelf as well.
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        assertNull(bookCell(shelf.getWindow().getDecorView(), "geo"));
    }

    /** J91: 清除缓存's list reaches the screen's foot (it stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void cacheListReachesTheScreensFoot() throws Exception {
        // The qualifiers fix a 360 by 640 dp screen; a listed book gives the list content, so its
        // height comes from the layout rather than from being empty.
        downloadedShelfBook("geo", "Geography");
        ClearDownloadActivity activity = openFromMineTab();
        // Idling lets the pending layout pass run, so that the positions and heights read below
        // are real.
        shadowOf(Looper.getMainLooper()).idle();
        View list = activity.findViewById(R.id.lvClean), screen = activity.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        // The list's bottom edge, its top plus its height in window coordinates, must equal the
        // bottom edge of the content view.
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight());
    }

    /** J91: a course download cleared in 清除缓存 is not listed again the next time 清除缓存 opens. */
    @Test
    public void clearedCourseDownloadIsNotListedAgain() throws Exception {
        // The stub backend serves the record's content "lesson two" at /apis/book/file; that
        // content is 10 bytes, so a 10-byte file marks a complete download.
        BackendServer server = BackendServer.start("ann", "secret", "Unit");
        try {
            server.addRecord("/apis/book/file", new JSONObject().put("ssid", "L2").put("content", "lesson two"));
            File dir = Files.createTempDirectory("downloads").toFile();
            DownloadManager downloads = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
            downloads.startTask(new DownloadTask("L2", server.getBaseUrl() + "/apis/book/file?ssid=L2",
                    dir.getPath(), "lesson2.txt", "Lesson 2", null, null, null, 0));
            // The task must have left the manager and the file must be complete before the clear;
            // otherwise the list would show an unfinished download.
            await(() -> downloads.getTaskById("L2") == null && new File(dir, "lesson2.txt").length() == 10);

            clear(openFromMineTab(), "Lesson 2");
            // A second openFromMineTab builds a new activity, whose list is read afresh from what
            // is stored.
            ListView list = openFromMineTab().findViewById(R.id.lvClean);
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                assertFalse("Lesson 2".equals(((ClearCacheItem) list.getAdapter().getItem(row)).getItemName()));
            }
        } finally {
            // Stopping in finally frees the server's port even when an assertion fails.
            server.stop();
        }
    }

    /** J91: a course download paused soon after it began is listed in 清除缓存 with the part it keeps on the phone, not as 0 B. */
    @Test
    public void pausedCourseDownloadIsListedWithThePartItKeeps() throws Exception {
        // The latch holds the handler after the first 1000 bytes; it is released only in the
        // finally block.
        java.util.concurrent.CountDownLatch more = new java.util.concurrent.CountDownLatch(1);
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> { // the first 1000 of its 2000 bytes, the rest once more is counted down
            exchange.sendResponseHeaders(200, 2000);
            java.io.OutputStream body = exchange.getResponseBody();
            body.write(new byte[1000]);
            body.flush();
            try {
                more.await();
            } catch (InterruptedException e) {
                // On interrupt the handler returns and leaves the response unfinished.
                return;
            }
            body.write(new byte[1000]);
            body.close();
        });
        server.start();
        File dir = Files.createTempDirectory("downloads").toFile();
        // The in-progress download is expected in the target name plus ".tmp", so its length shows
        // how much has arrived.
        File partial = new File(dir, "lesson3.mp4.tmp");
        DownloadManager downloads = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        DownloadTask task = new DownloadTask("L3", "http://127.0.0.1:" + server.getAddress().getPort() + "/file",
                dir.getPath(), "lesson3.mp4", "Lesson 3", null, null, null, 0);
        try {
            downloads.startTask(task);
            // Pausing once exactly 1000 bytes are on disk makes the kept part a known size.
            await(() -> partial.length() == 1000);
            downloads.pauseTask(task);

            ListView list = openFromMineTab().findViewById(R.id.lvClean);
            shadowOf(list).populateItems();
            String size = null;
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                if ("Lesson 3".equals(((ClearCacheItem) list.getAdapter().getItem(row)).getItemName())) {
                    // The third child of each row is taken as the size text; if no row is named
                    // "Lesson 3", size stays null and the assertion fails.
                    size = ((android.widget.TextView) ((ViewGroup) list.getChildAt(row)).getChildAt(2)).getText().toString();
                }
            }
            // The expected text is whatever the platform formatter makes of 1000 bytes, so the
            // test does not depend on locale or unit wording.
            assertEquals(android.text.format.Formatter.formatFileSize(RuntimeEnvironment.getApplication(), 1000), size);
        } finally {
            // Releasing the latch lets the handler write its last 1000 bytes and close, so the
            // server can stop without a blocked exchange.
            more.countDown();
            await(() -> partial.length() == 2000); // the paused download's last read has ended
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /**
     * A list fed through the intent: ticking the course row deletes only the course folder, and
     * the screen returns RESULT_OK once something was cleared.
     */
    @Test
    public void clearsThePickedCourseCache() throws Exception {
        // The course is a folder holding a file, so the clear has to delete a non-empty directory;
        // the book is a separate file that must survive.
        File course = Files.createTempDirectory("course").toFile();
        File chapter = new File(course, "chapter1.mp4");
        Files.write(chapter.toPath(), new byte[]{1, 2, 3});
        File book = Files.createTempFile("book", ".epub").toFile();

        // Each group holds one child, and the list shows the children, one row each, which is why
        // two rows are expected.
        ClearCacheItem courses = new ClearCacheItem();
        courses.getChildItem().add(item(ClearCacheItem.CACHE_TYPE_COURSE, "c1", course));
        ClearCacheItem shelf = new ClearCacheItem();
        shelf.getChildItem().add(item(ClearCacheItem.CACHE_TYPE_BOOKSHELF, "b1", book));
        ClearCacheData data = new ClearCacheData();
        data.setCourseCache(courses);
        data.setShelfCache(shelf);
        Bundle args = new Bundle();
        args.putParcelable("cacheData", data);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearDownloadActivity.class).putExtra("args", args);

        ClearDownloadActivity activity = open(intent);
        ListView list = activity.findViewById(R.id.lvClean);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        Button clean = activity.findViewById(R.id.btnRight);
        // With nothing ticked, the clean button must not accept clicks.
        assertFalse(clean.isClickable());

        ((CheckBox) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).setChecked(true);
        // The button's label ends with the number of ticked rows in brackets: one tick gives
        // "(1)".
        assertTrue(clean.getText().toString().endsWith("(1)"));
        clean.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOk).performClick();

        // Only the ticked course row leaves, so the list goes from 2 rows to 1.
        await(() -> list.getAdapter().getCount() == 1);
        assertFalse(course.exists());
        assertTrue(book.exists());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** J91 from the Mine tab: "清除缓存" lists the download center's downloads and the downloaded shelf books; clearing them deletes their files. */
    @Test
    public void mineTabListsTheDownloadsAndClearsThem() throws Exception {
        // The server property points ApiUrls at the stub backend before the Mine tab and the
        // downloads are built.
        BackendServer server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        try {
            server.addRecord("/apis/book/file", new JSONObject().put("ssid", "L1").put("content", "lesson one"));
            File dir = Files.createTempDirectory("downloads").toFile();
            File file = new File(dir, "lesson1.txt");
            DownloadManager downloads = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
            downloads.startTask(new DownloadTask("L1", server.getBaseUrl() + "/apis/book/file?ssid=L1",
                    dir.getPath(), file.getName(), "Lesson 1", null, null, null, 0));
            // "lesson one" is 10 bytes, so the download is complete once the task has left the
            // manager and the file holds 10 bytes.
            await(() -> downloads.getTaskById("L1") == null && file.length() == 10);
            File bookFile = downloadedShelfBook("shelf1", "Shelf Book");

            ClearDownloadActivity activity = openFromMineTab();
            ListView list = activity.findViewById(R.id.lvClean);
            shadowOf(list).populateItems();
            int count = list.getAdapter().getCount();
            // The list must hold one row for each task the manager still holds, plus one for the
            // shelf book.
            assertEquals(downloads.getTasks().size() + 1, count);
            for (int row = 0; row < count; row++) {
                String name = ((ClearCacheItem) list.getAdapter().getItem(row)).getItemName();
                if ("Lesson 1".equals(name) || "Shelf Book".equals(name)) {
                    ((CheckBox) ((ViewGroup) list.getChildAt(row)).getChildAt(0)).setChecked(true);
                }
            }
            // Two ticked rows give a label ending in "(2)".
            assertTrue(((Button) activity.findViewById(R.id.btnRight)).getText().toString().endsWith("(2)"));
            activity.findViewById(R.id.btnRight).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            // Both rows must leave the list, and both files must be gone from disk.
            await(() -> list.getAdapter().getCount() == count - 2);
            assertFalse(file.exists());
            assertFalse(bookFile.exists());
        } finally {
            server.stop();
        }
    }

    /** J91: a cache cleared in 清除缓存 is not listed again once the phone is turned. */
    @Test
    public void clearedCacheStaysOffTheListAfterATurn() throws Exception {
        // Two separate course folders, so that after clearing c1 exactly one row, c2, is left.
        ClearCacheItem courses = new ClearCacheItem();
        courses.getChildItem().add(item(ClearCacheItem.CACHE_TYPE_COURSE, "c1", Files.createTempDirectory("course").toFile()));
        courses.getChildItem().add(item(ClearCacheItem.CACHE_TYPE_COURSE, "c2", Files.createTempDirectory("course").toFile()));
        ClearCacheData data = new ClearCacheData();
        data.setCourseCache(courses);
        Bundle args = new Bundle();
        args.putParcelable("cacheData", data);
        ActivityController<ClearDownloadActivity> screen = screen(
                new Intent(RuntimeEnvironment.getApplication(), ClearDownloadActivity.class).putExtra("args", args));

        clear(screen.get(), "cache c1");
        // recreate destroys the activity and builds a new one from the same intent, which still
        // carries both items; the list must still leave out the cleared c1.
        screen.recreate();
        ListView list = screen.get().findViewById(R.id.lvClean);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("cache c2", ((ClearCacheItem) list.getAdapter().getItem(0)).getItemName());
    }

    /** J91: a clear shows a wait sign while it runs (it showed none). */
    @Test
    public void clearShowsAWaitSignWhileItRuns() throws Exception {
        // One course row is enough; its clear has to pass DownloadManager to drop the course's
        // download.
        ClearCacheItem courses = new ClearCacheItem();
        courses.getChildItem().add(item(ClearCacheItem.CACHE_TYPE_COURSE, "c1", Files.createTempDirectory("course").toFile()));
        ClearCacheData data = new ClearCacheData();
        data.setCourseCache(courses);
        Bundle args = new Bundle();
        args.putParcelable("cacheData", data);
        ClearDownloadActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ClearDownloadActivity.class).putExtra("args", args));
        ListView list = activity.findViewById(R.id.lvClean);
        shadowOf(list).populateItems();
        ((CheckBox) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).setChecked(true);
        activity.findViewById(R.id.btnRight).performClick();
        // While the test thread holds the manager's monitor the clear cannot finish, so the wait
        // sign can be checked mid-clear.
        synchronized (DownloadManager.getInstance(RuntimeEnvironment.getApplication())) { // the clear waits here to drop the course's download
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View waiting = activity.findViewById(R.id.pbWait);
            // The wait sign must be a ProgressBar that is shown and laid out with a height above
            // zero, not merely set to visible.
            assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        }
        // Once the monitor is released the clear completes and the list empties.
        await(() -> list.getAdapter().getCount() == 0);
    }

    /** J91: the screen's title 清除缓存 stands above the list of caches, not under it. */
    @Test
    public void titleStandsAboveTheList() {
        // visible() attaches the window, so layout runs and the positions read below are on-screen
        // values.
        ClearDownloadActivity activity = screen(new Intent(RuntimeEnvironment.getApplication(), ClearDownloadActivity.class)).visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] title = new int[2];
        int[] list = new int[2];
        activity.findViewById(R.id.tvTitle).getLocationInWindow(title);
        activity.findViewById(R.id.lvClean).getLocationInWindow(list);
        // A smaller y means the title's top lies above the list's top.
        assertTrue(title[1] < list[1]);
    }

    /**
     * Without any cache data, the screen shows its empty tip, its clean button is not clickable,
     * and leaving it gives RESULT_CANCELED.
     */
    @Test
    public void withNoCachesShowsTheEmptyTipAndCancels() {
        ClearDownloadActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ClearDownloadActivity.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoDataTip).getVisibility());
        assertFalse(activity.findViewById(R.id.btnRight).isClickable());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
