/*
 * Exercises the subscription, folder, folder-chooser, folder-creator and search screens under
 * Robolectric against a stub backend that serves three resource records: top-level folders 77 (读书,
 * order 3) and 78 (工作, order 2), and a channel inside folder 77. setUp starts the stub, points the
 * app at it through a system property, logs a user in directly and empties both per-user stores.
 * Each test builds activities and then polls through await, which idles the main looper between
 * checks, until background loads have filled the lists. findList, names and textsOutsideLists read
 * the view tree to compare what is shown.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.group.ui.ResourceFolderCreatorActivity;
import com.elnoren.mobile.main.ui.FolderShelfParentActivity;
import com.elnoren.mobile.main.ui.MainScreenTest;
import com.elnoren.mobile.main.ui.MineTabRows;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.main.ui.SubscriptionActivity;
import com.elnoren.mobile.resource.db.CourseResourceDao;
import com.elnoren.mobile.resource.db.LastMoveFolderPrefs;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.jsprotocal.ExitCourseAction;
import com.elnoren.mobile.webapp.jsprotocal.ResourceRemoveExecutor;
import com.elnoren.mobile.webapp.jsprotocal.ResourceSubscriptionStatusExecutor;
import com.elnoren.mobile.webapp.jsprotocal.SubscribeResExecutor;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** My resources: loaded from the server into my subscriptions, a folder opened, a folder chosen to move into. */
@RunWith(RobolectricTestRunner.class)
public class ResourceFolderTest {
    /**
     * Started fresh in each setUp and stopped in tearDown. It serves the records added for
     * /apis/resource/list and keeps the requests it received, which the home-screen test inspects
     * through getReceived.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // These credentials match the ones the tests later pass to signInThroughTheForm, so a form
        // login finds this user.
        server = BackendServer.start("ann", "secret", "Unit");
        // Set before any activity is built, so every request made in the test goes to this
        // server's base URL.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        server.addRecord("/apis/resource/list", resource(ResourceConverter.CATA_FOLDER, "77", -1, 3,
                new JSONObject().put("cfid", 77).put("folderName", "读书").put("pid", -1)));
        server.addRecord("/apis/resource/list", resource(ResourceConverter.CATA_FOLDER, "78", -1, 2,
                new JSONObject().put("cfid", 78).put("folderName", "工作").put("pid", -1)));
        // cfid 77 places this channel inside folder 读书, so opening that folder lists exactly one
        // row.
        server.addRecord("/apis/resource/list", resource("c1", "ch1", 77, 1,
                new JSONObject().put("uuid", "ch1").put("channel", "Tech Daily")));
        // The ids are copied from the stub's own user record, so rows stored under this user and
        // the server's lookups refer to the same owner.
        UserInfo user = new UserInfo();
        user.setId(server.getUser("ann").getString("uid"));
        user.setPuid(server.getUser("ann").getString("puid"));
        user.setUnitId(server.getUser("ann").getString("fid"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        // The store outlives a test (a process-wide DAO): start from no subscriptions.
        com.elnoren.mobile.resource.db.ResourceStore.getInstance(RuntimeEnvironment.getApplication())
                .replaceAll(user.getId(), new java.util.ArrayList<com.elnoren.mobile.resource.Resource>());
        // The class store is cleared the same way, so a class stored by one test's login cannot
        // make existsByKey or isSubscribed pass in another.
        CourseResourceDao.getInstance(RuntimeEnvironment.getApplication()).replaceAll(user.getId(), new ArrayList<Resource>());
    }

    /**
     * Builds one list record. The content object is stored as a JSON string rather than nested. In
     * these tests, records with cfid -1 are the ones listed at the top level.
     */
    private static JSONObject resource(String cataid, String key, long cfid, int order, JSONObject content) throws Exception {
        return new JSONObject().put("cataid", cataid).put("key", key).put("cfid", cfid).put("order", order)
                .put("content", content.toString());
    }

    @After
    public void tearDown() {
        // Stopping here lets the next setUp start its own server with only its own records.
        server.stop();
    }

    /**
     * Checks the condition, sleeps 25 ms and idles the main looper so callbacks posted by
     * background loads run. The loop allows 1400 × 25 ms; the condition is then checked once more,
     * and the assertion fails the test if it still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first, pre-order search. It returns the first ListView in child order, or null when
     * the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each row is built through getView with a null convertView, so it is inflated fresh rather
     * than read from the screen. A row must either be a TextView itself or hold one with id
     * tvName.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.tvName);
            names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void mySubscriptionsLoadFromServerAndAFolderOpensItsResources() throws Exception {
        SubscriptionActivity mine = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // The null check comes first because the list may not be attached yet. The count is 2
        // because only the two folders are top-level; the channel sits inside 77.
        await(() -> findList(mine.getWindow().getDecorView()) != null
                && findList(mine.getWindow().getDecorView()).getAdapter().getCount() == 2);
        ListView list = findList(mine.getWindow().getDecorView());
        assertEquals(java.util.Arrays.asList("读书", "工作"), names(list));

        // Row 0 is 读书, folder 77, so the opened folder should hold the channel.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Robolectric records the intent without launching anything, so the test builds the folder
        // activity from that intent itself.
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(FolderShelfParentActivity.class.getName(), open.getComponent().getClassName());
        FolderShelfParentActivity folder = Robolectric.buildActivity(FolderShelfParentActivity.class, open).setup().get();
        await(() -> findList(folder.getWindow().getDecorView()) != null
                && findList(folder.getWindow().getDecorView()).getAdapter().getCount() == 1);
        assertEquals(java.util.Arrays.asList("Tech Daily"), names(findList(folder.getWindow().getDecorView())));
    }

    @Test
    public void classListedAtLoginIsSubscribedAndLeavesOnQuit() throws Exception {
        // Added before signing in, so the login's own resource load returns this class.
        server.addRecord("/apis/resource/list", resource(ResourceConverter.CATA_CLAZZ, "clz1", -1, 1,
                new JSONObject().put("id", "clz1").put("name", "Algebra 1")));
        // Signing in through the login form stores my resources.
        LoginActivity login = ResourceSortTest.signInThroughTheForm("ann", "secret");
        // Waits for the login screen to finish, which marks a completed sign-in.
        await(login::isFinishing);
        // the login's load has stored them, so my subscriptions' own fallback load cannot bring the class back later
        await(() -> CourseResourceDao.getInstance(login).existsByKey(LoginSession.getInstance(login).getUser().getId(),
                ResourceConverter.CATA_CLAZZ, "clz1"));

        SubscriptionActivity mine = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        await(() -> findList(mine.getWindow().getDecorView()) != null
                && names(findList(mine.getWindow().getDecorView())).contains("Algebra 1"));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The same checker is queried for both classes, before and after the page subscription
        // below.
        ResourceSubscriptionStatusExecutor status = new ResourceSubscriptionStatusExecutor(page, null);
        assertTrue(status.isSubscribed(ResourceConverter.CATA_CLAZZ, "clz1"));
        // A class subscribed from its page is one too.
        new SubscribeResExecutor(page, null).handleCall("{\"cataid\":\"100000002\",\"key\":\"clz2\"}");
        assertTrue(status.isSubscribed(ResourceConverter.CATA_CLAZZ, "clz2"));

        // Both classes are left, so the fresh activity below should list only the two folders
        // again.
        new ExitCourseAction(page, null).handleCall("{\"clazzid\":\"clz1\"}");
        new ExitCourseAction(page, null).handleCall("{\"clazzid\":\"clz2\"}");
        SubscriptionActivity after = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        await(() -> findList(after.getWindow().getDecorView()) != null
                && names(findList(after.getWindow().getDecorView())).equals(java.util.Arrays.asList("读书", "工作")));
    }

    @Test
    public void moveChooserReturnsTheChosenFolderButNotTheMovedOne() throws Exception {
        // The resources are in the store once my subscriptions were shown.
        Robolectric.buildActivity(SubscriptionActivity.class).setup();
        // 3 is the number of records added in setUp, so the store has been filled from the server.
        await(() -> ResourceStoreHolder.count() == 3);

        // selfFolderId names the folder being moved, here 78 (工作).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceFolderChooserActivity.class)
                .putExtra("selfFolderId", 78L);
        ResourceFolderChooserActivity chooser = Robolectric.buildActivity(ResourceFolderChooserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = findList(chooser.getWindow().getDecorView());
        // Both folders are still listed, including the one being moved.
        assertEquals(java.util.Arrays.asList("读书", "工作"), names(list));

        // Row 1 is 工作, the selfFolderId, so tapping it must leave the chooser open. Row 0 (77)
        // then finishes it with RESULT_OK, returns folderId 77 and saves 77 as the last move
        // folder under "resource".
        list.getAdapter().getView(1, null, list).performClick();
        assertFalse(chooser.isFinishing());
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(chooser.isFinishing());
        ShadowActivity shadow = shadowOf(chooser);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(77L, shadow.getResultIntent().getLongExtra("folderId", -1));
        assertEquals(77L, LastMoveFolderPrefs.getLastMoveFolderId(chooser, "resource", -1));
    }

    /** J74: Home's "+" 新建文件夹 makes a folder among the tiles, kept on the server; 移动资源 then moves a tile into it. */
    @Test
    public void folderCreatedOnHomeTakesATileMovedIntoIt() throws Exception {
        ResourceSortTest.signInThroughTheForm("ann", "secret"); // her resources, loaded from the server
        // Both must hold before home is built: a signed-in session and the three records stored by
        // the login's load.
        await(() -> LoginSession.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn() && ResourceStoreHolder.count() == 3);
        // Registers the service's real binder for this intent, so binding to it from the home
        // screen within this test reaches the in-process service.
        Intent cloud = new Intent(RuntimeEnvironment.getApplication(), ResourceCloudService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(cloud, cloud.getComponent(),
                Robolectric.buildService(ResourceCloudService.class).create().get().onBind(cloud));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Home tiles show only the two top-level folders, in the same order as the subscription
        // list.
        assertEquals(java.util.Arrays.asList("读书", "工作"), MainScreenTest.homeTiles(main));

        Intent create = MainScreenTest.homeMenu(main, R.string.create_folder);
        ResourceFolderCreatorActivity creator = Robolectric.buildActivity(ResourceFolderCreatorActivity.class, create).setup().get();
        ((EditText) creator.findViewById(R.id.et_name)).setText("课程");
        // btnRight submits the name typed above.
        creator.findViewById(R.id.btnRight).performClick();
        await(creator::isFinishing);
        // Hands the creator's result code and intent back to home, as onActivityResult would.
        shadowOf(main).receiveResult(create, shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());
        // The new folder is expected ahead of the existing ones.
        assertEquals(java.util.Arrays.asList("课程", "读书", "工作"), MainScreenTest.homeTiles(main));
        // Waits for an add request carrying the folder cataid, which shows the folder was sent to
        // the server.
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/resource/add")
                && ResourceConverter.CATA_FOLDER.equals(r.params.get("cataid"))));

        // Edit mode is entered first, so tapping a tile starts the folder chooser; its intent is
        // captured next.
        MainScreenTest.homeMenu(main, R.string.edit_resources);
        MainScreenTest.tapTile(main, "工作");
        Intent choose = shadowOf(main).getNextStartedActivity();
        ResourceFolderChooserActivity chooser = Robolectric.buildActivity(ResourceFolderChooserActivity.class, choose).setup().get();
        ListView folders = findList(chooser.getWindow().getDecorView());
        // Row 0 is 课程 because the new folder is listed first.
        folders.getAdapter().getView(0, null, folders).performClick(); // 课程
        shadowOf(main).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // 工作 has left the home tiles because it now sits inside 课程.
        assertEquals(java.util.Arrays.asList("课程", "读书"), MainScreenTest.homeTiles(main));
    }

    /** J76: 我的订阅 on the Mine tab searches my subscriptions (搜索我的订阅). */
    @Test
    public void mySubscriptionsFromTheMineTabAreSearched() throws Exception {
        // MineTabRows.tap supplies the intent that the Mine tab row starts.
        SubscriptionActivity mine = Robolectric.buildActivity(SubscriptionActivity.class, MineTabRows.tap("我的订阅", SubscriptionActivity.class)).setup().get();
        // The search below reads the stored resources, so it waits for all three records.
        await(() -> ResourceStoreHolder.count() == 3);
        Activity search = Robolectric.buildActivity(com.elnoren.mobile.main.ui.MySubDataSearchActivity.class,
                com.elnoren.mobile.rss.MarketSubscriptionTest.tapButton(mine, "搜索我的订阅")).setup().get();
        ((EditText) ((ViewGroup) ((ViewGroup) search.findViewById(R.id.flContainer)).getChildAt(0)).getChildAt(0)).setText("tech");
        ListView found = findList(search.getWindow().getDecorView());
        await(() -> found.getAdapter().getCount() == 1);
        // The adapter's items are Resource objects, named through ResourceConverter.
        assertEquals("Tech Daily", ResourceConverter.nameOf((Resource) found.getAdapter().getItem(0)));
    }

    /** The stored resources of the signed-in user. */
    private static class ResourceStoreHolder {
        /**
         * Requires a signed-in user; it counts only the rows stored for that user's id.
         */
        static int count() {
            UserInfo user = LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser();
            return com.elnoren.mobile.resource.db.ResourceStore.getInstance(RuntimeEnvironment.getApplication())
                    .listByOwner(user.getId()).size();
        }
    }

    /** After a turn 我的订阅 and a folder opened from it list once (a second list stood over each). */
    @Test
    public void subscriptionsAndAFolderListOnceAfterATurn() throws Exception {
        // recreate rebuilds the activity as a configuration change does. Each container must then
        // hold a single child, not one per creation.
        SubscriptionActivity mine = Robolectric.buildActivity(SubscriptionActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) mine.findViewById(R.id.flContainer)).getChildCount());
        assertEquals(1, ((ViewGroup) mine.findViewById(R.id.parent_fragment)).getChildCount());
        await(() -> findList(mine.getWindow().getDecorView()) != null
                && findList(mine.getWindow().getDecorView()).getAdapter().getCount() == 2);
        ListView list = findList(mine.getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        // The same one-child rule is checked on the folder screen after its own recreate.
        FolderShelfParentActivity folder = Robolectric.buildActivity(FolderShelfParentActivity.class, open).setup().recreate().get();
        assertEquals(1, ((ViewGroup) folder.findViewById(R.id.flContainer)).getChildCount());
    }

    /** J76: a class left from its page, opened from 我的订阅, is no longer listed there on coming back. */
    @Test
    public void classLeftFromItsPageLeavesMySubscriptionsOnBack() throws Exception {
        server.addRecord("/apis/resource/list", resource(ResourceConverter.CATA_CLAZZ, "clz1", -1, 1,
                new JSONObject().put("id", "clz1").put("name", "Algebra 1")));
        // The controller is kept so the test can stop and restart this same activity instance.
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class).setup();
        SubscriptionActivity mine = controller.get();
        await(() -> findList(mine.getWindow().getDecorView()) != null
                && names(findList(mine.getWindow().getDecorView())).contains("Algebra 1"));
        // The class is left while the screen is stopped, so the list can only change through a
        // refresh when the screen resumes.
        controller.pause().stop();
        new ExitCourseAction(Robolectric.buildActivity(Activity.class).setup().get(), null).handleCall("{\"clazzid\":\"clz1\"}");
        controller.restart().start().resume();
        await(() -> names(findList(mine.getWindow().getDecorView())).equals(java.util.Arrays.asList("读书", "工作")));
    }

    /** J74: an app removed from the page a folder opened is no longer listed in the folder on coming back. */
    @Test
    public void appRemovedFromItsPageLeavesTheFolderOnBack() throws Exception {
        String app = RuntimeEnvironment.getApplication().getString(R.string.app_cataid_app);
        // This app record sits in folder 77 with order 2, and it is expected above Tech Daily,
        // which has order 1.
        server.addRecord("/apis/resource/list", resource(app, "a7", 77, 2, new JSONObject().put("aid", "a7").put("name", "Library")));
        SubscriptionActivity mine = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        await(() -> findList(mine.getWindow().getDecorView()) != null
                && findList(mine.getWindow().getDecorView()).getAdapter().getCount() == 2);
        ListView list = findList(mine.getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<FolderShelfParentActivity> controller =
                Robolectric.buildActivity(FolderShelfParentActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        View folder = controller.get().getWindow().getDecorView();
        await(() -> findList(folder) != null && names(findList(folder)).equals(java.util.Arrays.asList("Library", "Tech Daily")));
        controller.pause().stop();
        // The app is removed through the page call while the folder screen is stopped.
        new ResourceRemoveExecutor(Robolectric.buildActivity(Activity.class).setup().get(), null).handleCall("{\"cataid\":\"" + app + "\",\"key\":\"a7\"}");
        // The store drops back to the three setUp records once the removal is stored.
        await(() -> ResourceStoreHolder.count() == 3);
        controller.restart().start().resume();
        await(() -> names(findList(folder)).equals(java.util.Arrays.asList("Tech Daily")));
    }

    /** J74: a turn inside a folder's sub-folder keeps it shown, and Back then lists its parent once. */
    @Test
    public void subFolderStaysShownAfterATurnAndBackListsItsParentOnce() throws Exception {
        // Folder 79 has pid 77, so it appears inside 读书. The channel ch2 below sits inside 79.
        server.addRecord("/apis/resource/list", resource(ResourceConverter.CATA_FOLDER, "79", 77, 2,
                new JSONObject().put("cfid", 79).put("folderName", "小说").put("pid", 77)));
        server.addRecord("/apis/resource/list", resource("c1", "ch2", 79, 1,
                new JSONObject().put("uuid", "ch2").put("channel", "Novel Weekly")));
        SubscriptionActivity mine = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        await(() -> findList(mine.getWindow().getDecorView()) != null
                && findList(mine.getWindow().getDecorView()).getAdapter().getCount() == 2);
        ListView list = findList(mine.getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<FolderShelfParentActivity> controller =
                Robolectric.buildActivity(FolderShelfParentActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        await(() -> findList(controller.get().getWindow().getDecorView()) != null
                && names(findList(controller.get().getWindow().getDecorView())).equals(java.util.Arrays.asList("小说", "Tech Daily")));
        ListView folder = findList(controller.get().getWindow().getDecorView());
        // The sub-folder opens inside the same activity, so the list is read again from the same
        // controller.
        folder.performItemClick(folder.getAdapter().getView(0, null, folder), 0, 0);
        await(() -> names(findList(controller.get().getWindow().getDecorView())).equals(java.util.Arrays.asList("Novel Weekly")));

        // After the rebuild the sub-folder, not its parent, must still be shown.
        controller.recreate();
        await(() -> names(findList(controller.get().getWindow().getDecorView())).equals(java.util.Arrays.asList("Novel Weekly")));
        // Back returns to the parent. parent_fragment must then hold one child, and that child's
        // list shows the parent's rows.
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup shelf = (ViewGroup) controller.get().findViewById(R.id.parent_fragment);
        assertEquals(1, shelf.getChildCount());
        assertEquals(java.util.Arrays.asList("小说", "Tech Daily"), names(findList(shelf)));
    }

    /** J74: a folder opened from 我的订阅 shows its name above its resources. */
    @Test
    public void aFolderOpenedFromMySubscriptionsShowsItsName() throws Exception {
        SubscriptionActivity mine = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        await(() -> findList(mine.getWindow().getDecorView()) != null
                && findList(mine.getWindow().getDecorView()).getAdapter().getCount() == 2);
        ListView list = findList(mine.getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FolderShelfParentActivity folder = Robolectric.buildActivity(FolderShelfParentActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        await(() -> findList(folder.getWindow().getDecorView()) != null
                && findList(folder.getWindow().getDecorView()).getAdapter().getCount() == 1);
        // The folder's name must appear outside the list, above its resources.
        assertTrue(textsOutsideLists(folder.getWindow().getDecorView(), new ArrayList<String>()).contains("读书"));
    }

    /**
     * Collects the text of each visible TextView, including EditTexts, and skips ListView subtrees
     * so row texts are left out. Visibility is checked only on the TextView itself, not on its
     * parents.
     */
    private static List<String> textsOutsideLists(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textsOutsideLists(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
