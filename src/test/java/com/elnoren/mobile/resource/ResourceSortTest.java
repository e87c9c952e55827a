package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.main.ui.MainScreenTest;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.stub.backend.BackendServer;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Sorting my resources: the "+" menu's "sort resource" opens the drag list; a row dragged and "done" stores the new order. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSortTest {
    private BackendServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        String[] names = {"Alpha", "Beta", "Gamma"};
        for (int i = 0; i < names.length; i++) {
            server.addRecord("/apis/resource/list", new JSONObject().put("cataid", "c1").put("key", "k" + i)
                    .put("cfid", -1).put("order", 3 - i)
                    .put("content", new JSONObject().put("uuid", "k" + i).put("channel", names[i]).toString()));
        }
        uid = server.getUser("ann").getString("uid");
        ResourceStore.getInstance(RuntimeEnvironment.getApplication()).replaceAll(uid, new ArrayList<Resource>());
        // Signing in through the login form fills the store from the server.
        signInThroughTheForm("ann", "secret");
        await(() -> storedKeys().size() == 3);
    }

    /** Signs in through the login form, LoginSession (a process-wide singleton) bound anew; returns the form's screen. */
    public static LoginActivity signInThroughTheForm(String name, String password) throws Exception {
        Field session = LoginSession.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(),
                AccountService.class), Robolectric.buildService(AccountService.class).create().get().onBind(new Intent()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(R.id.flLoginLeft)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(2).performClick();
        return login;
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

    private List<String> storedKeys() {
        List<String> keys = new ArrayList<String>();
        for (Resource resource : ResourceStore.getInstance(RuntimeEnvironment.getApplication()).listByFolder(uid, -1)) {
            keys.add(resource.getKey());
        }
        return keys;
    }

    private static void touch(View view, long downTime, long time, int action, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 10, y, 0));
    }

    /** The course screen's "+" menu item "sort resource": gives the sort screen it starts. */
    private static Activity sortScreenFromMenu() {
        ResCourseActivity course = Robolectric.buildActivity(ResCourseActivity.class).setup().get();
        course.findViewById(R.id.btnRight).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (course.getString(R.string.sort_resource).equals(items.getAdapter().getItem(i))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        Intent sort = shadowOf(course).getNextStartedActivity();
        assertEquals(CourseListEditorActivity.class.getName(), sort.getComponent().getClassName());
        return Robolectric.buildActivity(CourseListEditorActivity.class, sort).setup().get();
    }

    /** On the sort screen a long press on the first row picks it up, it is let go over the last row, then "done". */
    private static Activity dragFirstRowLastAndSave() throws Exception {
        return dragFirstRowAndSave(sortScreenFromMenu(), false);
    }

    /** As dragFirstRowLastAndSave on the sort screen, the row let go over the last row or, belowTheRows, below it (past the list's end). */
    private static Activity dragFirstRowAndSave(Activity sort, boolean belowTheRows) throws Exception {
        ListView list = sort.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("Alpha"));
        long down = SystemClock.uptimeMillis();
        touch(list, down, down, MotionEvent.ACTION_DOWN, list.getChildAt(0));
        touch(list, down, down + 600, MotionEvent.ACTION_MOVE, list.getChildAt(0));
        if (belowTheRows) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, 10, list.getChildAt(2).getBottom() + 10, 0));
        } else {
            touch(list, down, down + 700, MotionEvent.ACTION_UP, list.getChildAt(2));
        }
        sort.findViewById(R.id.btnRight).performClick();
        await(sort::isFinishing);
        return sort;
    }

    /** J74: the sort screen's title 收藏排序 stands above the rows, not under them. */
    @Test
    public void titleStandsAboveTheRows() {
        Activity sort = sortScreenFromMenu();
        shadowOf(Looper.getMainLooper()).idle();
        int[] title = new int[2];
        int[] list = new int[2];
        sort.findViewById(R.id.tvTitle).getLocationInWindow(title);
        sort.findViewById(R.id.listView).getLocationInWindow(list);
        assertTrue(title[1] < list[1]);
    }

    /** J74: the sort screen's rows reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void rowsReachTheScreensFoot() throws Exception {
        Activity sort = sortScreenFromMenu();
        ListView list = sort.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        View screen = sort.findViewById(android.R.id.content), wait = sort.findViewById(R.id.vsWait);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight() + (wait.getVisibility() == View.GONE ? 0 : wait.getHeight()));
    }

    @Test
    public void draggedRowKeepsItsNewPlaceAfterDone() throws Exception {
        Activity sort = dragFirstRowLastAndSave();
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        assertEquals(Arrays.asList("k1", "k2", "k0"), storedKeys());
    }

    /** J74: a row dragged down past the last row and let go there goes last (it went back to its place). */
    @Test
    public void rowLetGoBelowTheLastRowGoesLast() throws Exception {
        dragFirstRowAndSave(sortScreenFromMenu(), true);
        assertEquals(Arrays.asList("k1", "k2", "k0"), storedKeys());
    }

    /** J74: Home's "+" 资源排序 sorts the Home tiles: the first one dragged last stands last on the way back. */
    @Test
    public void homeMenuSortsTheTiles() throws Exception {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), MainScreenTest.homeTiles(main.get()));
        Intent sort = MainScreenTest.homeMenu(main.get(), R.string.sort_resource);
        dragFirstRowAndSave(Robolectric.buildActivity(CourseListEditorActivity.class, sort).setup().get(), false);
        main.pause().resume(); // back from the sort screen
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), MainScreenTest.homeTiles(main.get()));
    }

    /** The order is kept on the phone only: signing out and in again as the same user does not put back the server's. */
    @Test
    public void orderGivenStaysAfterSigningOutAndInAgain() throws Exception {
        dragFirstRowLastAndSave();
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        AtomicBoolean started = new AtomicBoolean();
        AtomicBoolean ended = new AtomicBoolean();
        ResourceManager.ResourceStateListener listener = new ResourceManager.ResourceStateListener() {
            public void onStart() { started.set(true); }
            public void onLoaded() { ended.set(true); }
            public void onFailed() { ended.set(true); }
        };
        ResourceManager.getInstance().addStateListener(listener);
        LoginActivity login = signInThroughTheForm("ann", "secret");
        await(login::isFinishing);
        await(() -> !started.get() || ended.get());
        ResourceManager.getInstance().removeStateListener(listener);
        assertEquals(Arrays.asList("k1", "k2", "k0"), storedKeys());
    }

    /** J74: a resource of another catalogue with the same key as the row dragged keeps its own place. */
    @Test
    public void sameKeyOfAnotherCatalogueKeepsItsPlace() throws Exception {
        server.addRecord("/apis/resource/list", new JSONObject().put("cataid", "c2").put("key", "k0").put("cfid", -1)
                .put("order", 0).put("content", new JSONObject().put("uuid", "k0").put("channel", "Delta").toString()));
        ResourceStore.getInstance(RuntimeEnvironment.getApplication()).replaceAll(uid, new ArrayList<Resource>());
        signInThroughTheForm("ann", "secret");
        await(() -> storedKeys().size() == 4);
        Activity sort = sortScreenFromMenu();
        ListView list = sort.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
        long down = SystemClock.uptimeMillis();
        touch(list, down, down, MotionEvent.ACTION_DOWN, list.getChildAt(0));
        touch(list, down, down + 600, MotionEvent.ACTION_MOVE, list.getChildAt(0));
        touch(list, down, down + 700, MotionEvent.ACTION_UP, list.getChildAt(3)); // Alpha let go last
        sort.findViewById(R.id.btnRight).performClick();
        await(sort::isFinishing);
        List<String> stored = new ArrayList<String>();
        for (Resource resource : ResourceStore.getInstance(RuntimeEnvironment.getApplication()).listByFolder(uid, -1)) {
            stored.add(resource.getCataid() + ":" + resource.getKey());
        }
        assertEquals(Arrays.asList("c1:k1", "c1:k2", "c2:k0", "c1:k0"), stored);
    }

    @Test
    public void doneWithoutADragLeavesTheOrder() throws Exception {
        Activity sort = sortScreenFromMenu();
        ListView list = sort.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 3);
        sort.findViewById(R.id.btnRight).performClick();
        assertTrue(sort.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sort).getResultCode());
        assertEquals(Arrays.asList("k0", "k1", "k2"), storedKeys());
    }

    /** My lesson resources (a web page's CLIENT_OPEN_MYLESSONRES) open on the course page with its tab marked (none was). */
    @Test
    public void opensOnTheCoursePageWithItsTabMarked() {
        ResCourseActivity course = Robolectric.buildActivity(ResCourseActivity.class).setup().get();
        assertEquals(0, ((android.support.v4.view.ViewPager) course.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(((android.widget.RadioButton) course.findViewById(R.id.rbtnLeft)).isChecked());
    }

    /** J70: the course page (我的课程) reaches the screen's foot (it stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void coursePageReachesTheScreensFoot() {
        ResCourseActivity course = Robolectric.buildActivity(ResCourseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = course.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
        View screen = course.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        page.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + page.getHeight());
    }

    /** After a turn, Back on a course page opened inside 我的课程 stays on the screen to go back in the page. */
    @Test
    public void backAfterATurnGoesBackInTheCoursePage() throws Exception {
        ActivityController<ResCourseActivity> controller = Robolectric.buildActivity(ResCourseActivity.class).setup();
        ResCourseActivity course = controller.recreate().get();
        Fragment page = course.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        android.webkit.WebView web = (android.webkit.WebView) ((WebView) page.getView().findViewById(R.id.wv_ccs)).getChildAt(0);
        shadowOf(web).pushEntryToHistory(server.getBaseUrl() + "/apps/course/mine");
        shadowOf(web).pushEntryToHistory(server.getBaseUrl() + "/apps/course/detail");
        course.onBackPressed();
        assertFalse(course.isFinishing());
    }
}
