package com.elnoren.mobile.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.clouddisk.ui.CloudCreateAndEditActivity;
import com.elnoren.mobile.clouddisk.ui.CloudDiskAdapter;
import com.elnoren.mobile.clouddisk.ui.CloudEditActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFolderListActivity;
import com.elnoren.mobile.clouddisk.ui.CloudSearchActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Jobs 61-63: browse the cloud disk from its Home tile, search it, create a folder, rename, move and delete an entry, upload a local file. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest {
    private BackendServer server;
    private String puid;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        JSONObject ann = server.getUser("ann");
        puid = ann.getString("puid");
        UserInfo user = new UserInfo();
        user.setId(ann.getString("uid"));
        user.setPuid(puid);
        user.setUnitId("7");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        server.addCloudFile(puid, "", "Lectures", false, 0);
        server.addCloudFile(puid, "", "syllabus.pdf", true, 2048);
        server.addCloudFile(puid, "", "lecture-notes.doc", true, 512);
        server.addCloudFile(puid, "/Lectures", "week1.ppt", true, 4096);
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

    private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
        return into;
    }

    private static List<String> names(Activity activity) {
        List<RecyclerView> lists = findAll(activity.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>());
        CloudDiskAdapter adapter = (CloudDiskAdapter) lists.get(lists.size() - 1).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    /** Job 61: the Home tile opens the cloud disk, which lists the top folder the server keeps. */
    @Test
    public void homeTileListsTopFolder() throws Exception {
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AccountService.class), service.onBind(new Intent()));
        String cloudId = RuntimeEnvironment.getApplication().getString(R.string.site_id_cloud_dick);
        AppInfo tile = new AppInfo();
        tile.setAid(cloudId);
        tile.setAppId(cloudId);
        tile.setName("Cloud disk");
        tile.setAvailable(1);
        // The store outlives a test (a process-wide DAO): the tile is her one subscription, made as the app market makes it.
        ResourceStore.getInstance(RuntimeEnvironment.getApplication()).replaceAll(
                LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUid(), new ArrayList<Resource>());
        com.elnoren.mobile.main.ui.MainScreenTest.subscribe(tile);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = findAll(main.getWindow().getDecorView(), GridView.class, new ArrayList<GridView>()).get(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudFileListActivity.class.getName(), intent.getComponent().getClassName());

        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class, intent).setup().get();
        await(() -> names(cloud).size() == 3);
        assertEquals("Lectures", names(cloud).get(0));
        assertTrue(names(cloud).contains("syllabus.pdf"));
    }

    /** Job 61: the cloud disk's title (我的云盘, or the folder's name) shows on the screen above a full folder (the list took its room). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void titleShowsAboveAFullFolder() throws Exception {
        for (int i = 0; i < 12; i++) {
            server.addCloudFile(puid, "", String.format("notes-%02d.txt", i), true, 100);
        }
        CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 15);
        TextView title = (TextView) cloud.findViewById(R.id.tvTitle);
        assertEquals("我的云盘", title.getText().toString());
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(title.getGlobalVisibleRect(shown));
        assertEquals(title.getHeight(), shown.height());
        assertTrue(title.getHeight() > 0);
    }

    /** A user the server gives no cloud token gets the failure message and an empty list. */
    @Test
    public void noTokenShowsFailure() throws Exception {
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().setPuid("p-unknown");
        CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("获取云盘信息失败", ShadowToast.getTextOfLatestToast());
        assertTrue(names(cloud).isEmpty());
    }

    /** Job 61: the cloud disk's search button opens the search, which keeps the entries whose name holds the keyword; an empty keyword searches nothing. */
    @Test
    public void searchFiltersByName() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        GroupTestSupport.tap(cloud.findViewById(R.id.btnLeft2));
        Intent intent = shadowOf(cloud).getNextStartedActivityForResult().intent;
        assertEquals(CloudSearchActivity.class.getName(), intent.getComponent().getClassName());
        final CloudSearchActivity search = Robolectric.buildActivity(CloudSearchActivity.class, intent).setup().get();
        await(() -> names(search).size() == 3);
        assertEquals(View.GONE, search.findViewById(R.id.btnLeft2).getVisibility());
        EditText field = findAll(search.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0);

        field.setText("  ");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        assertEquals(3, names(search).size());

        field.setText("lecture");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, names(search).size());
        assertEquals("lecture-notes.doc", names(search).get(0));
    }

    /** Job 61: a turn keeps the search's matches under the keyword still in the field. */
    @Test
    public void searchKeepsItsMatchesAfterATurn() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        GroupTestSupport.tap(cloud.findViewById(R.id.btnLeft2));
        ActivityController<CloudSearchActivity> controller = Robolectric.buildActivity(CloudSearchActivity.class,
                shadowOf(cloud).getNextStartedActivityForResult().intent).setup();
        await(() -> names(controller.get()).size() == 3);
        EditText field = findAll(controller.get().getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0);
        field.setText("lecture");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        final CloudSearchActivity turned = controller.configurationChange(landscape).get();
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> pool.getActiveCount() == 0); // a listing the rebuilt page asked for has come
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lecture", findAll(turned.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).getText().toString());
        assertEquals(Arrays.asList("lecture-notes.doc"), names(turned));
    }

    /** Job 61: a new search lists its entries from the first, not at the rows the last search was scrolled to. */
    @Test
    public void newSearchListsItsEntriesFromTheFirst() throws Exception {
        for (int i = 0; i < 30; i++) {
            server.addCloudFile(puid, "", String.format("Folder %02d", i), false, 0);
        }
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 33);
        final CloudSearchActivity search = openSearch(cloud, 33);
        EditText field = findAll(search.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0);
        RecyclerView found = findAll(search.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        field.setText("e"); // the thirty folders and both lecture entries
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 15; i++) { // a finger's scroll down these results
            found.scrollBy(0, 100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(found.getChildAdapterPosition(found.getChildAt(0)) > 0);

        field.setText("Folder");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, names(search).size());
        assertEquals(0, found.getChildAdapterPosition(found.getChildAt(0)));
    }

    private CloudFolderListActivity openFolderPicker() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudFolderListActivity.class);
        intent.putExtra("mode", CloudFolderListActivity.MODE_SELECT);
        final CloudFolderListActivity picker = Robolectric.buildActivity(CloudFolderListActivity.class, intent).setup().get();
        final ListView list = picker.findViewById(R.id.listView);
        // The root entry and the one folder (the listing is of folders and files as the server gives them).
        await(() -> list.getAdapter().getCount() > 1);
        return picker;
    }

    /** Job 62: the folder picker shows a wait sign while its folders load (it showed a blank veil). */
    @Test
    public void folderPickerShowsAWaitSignWhileItsFoldersLoad() throws Exception {
        CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/cloud/folderList");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudFolderListActivity.class).putExtra("mode", CloudFolderListActivity.MODE_SELECT);
        CloudFolderListActivity picker = Robolectric.buildActivity(CloudFolderListActivity.class, intent).setup().get();
        View veil = picker.findViewById(R.id.loading_transparent);
        View sign = veil instanceof android.view.ViewGroup ? ((android.view.ViewGroup) veil).getChildAt(0) : veil;
        await(() -> sign.isShown() && sign.getHeight() > 0); // the folders are asked for once the token, fetched on a thread of its own, is in
        release.countDown();
        assertTrue(sign instanceof android.widget.ProgressBar);
        await(() -> !veil.isShown());
    }

    /** Job 62: a user the server gives no cloud token gets a failure message in the folder picker, not a silent blank list. */
    @Test
    public void folderPickerWithoutTokenShowsFailure() throws Exception {
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().setPuid("p-unknown");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudFolderListActivity.class).putExtra("mode", CloudFolderListActivity.MODE_SELECT);
        Robolectric.buildActivity(CloudFolderListActivity.class, intent).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("加载失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    /** Job 62: the cloud disk shows a wait sign while its folder loads (it showed a blank line). */
    @Test
    public void cloudDiskShowsAWaitSignWhileItsFolderLoads() throws Exception {
        CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/cloud/folderList");
        CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View sign = cloud.findViewById(R.id.loading_transparent);
        release.countDown();
        assertTrue(sign instanceof android.widget.ProgressBar && sign.isShown() && sign.getHeight() > 0);
        await(() -> names(cloud).size() == 3 && !sign.isShown());
    }

    /** Job 62: the folder picker's folders reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void folderPickerListReachesTheScreensFoot() throws Exception {
        CloudFolderListActivity picker = openFolderPicker();
        shadowOf(Looper.getMainLooper()).idle();
        View list = picker.findViewById(R.id.listView), screen = picker.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight());
    }

    /** Job 62: the folder list's title stands above its folders, not under them. */
    @Test
    public void folderListTitleStandsAboveTheFolders() throws Exception {
        CloudFolderListActivity picker = openFolderPicker();
        int[] title = new int[2];
        int[] list = new int[2];
        picker.findViewById(R.id.tvTitle).getLocationInWindow(title);
        picker.findViewById(R.id.listView).getLocationInWindow(list);
        assertTrue(title[1] < list[1]);
    }

    /** Job 62: "new folder" in the folder list creates it on the server and the list shows it. */
    @Test
    public void createFolderFromFolderList() throws Exception {
        CloudFolderListActivity picker = openFolderPicker();
        final ListView list = picker.findViewById(R.id.listView);
        final int before = list.getAdapter().getCount();
        assertEquals("", ((Button) picker.findViewById(R.id.btnRight)).getText().toString()); // its icon, no word (J62)
        picker.findViewById(R.id.btnRight).performClick();
        ShadowActivity.IntentForResult create = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CloudCreateAndEditActivity.class.getName(), create.intent.getComponent().getClassName());

        final CloudCreateAndEditActivity editor = Robolectric.buildActivity(CloudCreateAndEditActivity.class, create.intent).setup().get();
        ((EditText) editor.findViewById(R.id.editFileName)).setText("Exams");
        editor.findViewById(R.id.btnRight).performClick();
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(server.getCloudFiles(puid, "").stream().anyMatch(f -> f.optString("name").equals("Exams") && !f.optBoolean("isfile")));

        shadowOf(picker).receiveResult(create.intent, Activity.RESULT_OK, null);
        await(() -> list.getAdapter().getCount() == before + 1);
    }

    /** Job 62: a phone turned while the move picker's new folder is being made: the editor closes once it is made. */
    @Test
    public void folderMadeWhileThePhoneTurnsClosesTheEditor() throws Exception {
        CloudFolderListActivity picker = openFolderPicker();
        picker.findViewById(R.id.btnRight).performClick();
        ActivityController<CloudCreateAndEditActivity> controller = Robolectric.buildActivity(CloudCreateAndEditActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup();
        ((EditText) controller.get().findViewById(R.id.editFileName)).setText("Exams");
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/cloud/createFolder", arrived);
        controller.get().findViewById(R.id.btnRight).performClick();
        arrived.await();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        final CloudCreateAndEditActivity shown = controller.configurationChange(landscape).get();
        release.countDown();
        await(shown::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
    }

    /** Job 62: the move picker's new folder shows a wait sign while it is being made (it showed none). */
    @Test
    public void folderBeingMadeShowsAWaitSign() throws Exception {
        CloudFolderListActivity picker = openFolderPicker();
        picker.findViewById(R.id.btnRight).performClick();
        CloudCreateAndEditActivity editor = Robolectric.buildActivity(CloudCreateAndEditActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) editor.findViewById(R.id.editFileName)).setText("Exams");
        CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/cloud/createFolder");
        editor.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View waiting = editor.findViewById(R.id.pbWait);
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        release.countDown();
        await(editor::isFinishing);
    }

    /** An empty name is refused on the screen; a name already in the folder is refused by the server. */
    @Test
    public void createFolderRules() throws Exception {
        CloudFolderListActivity picker = openFolderPicker();
        picker.findViewById(R.id.btnRight).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivityForResult().intent;
        CloudCreateAndEditActivity editor = Robolectric.buildActivity(CloudCreateAndEditActivity.class, intent).setup().get();
        int sent = server.getReceived().size();

        editor.findViewById(R.id.btnRight).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.getReceived().size());

        ((EditText) editor.findViewById(R.id.editFileName)).setText("Lectures");
        editor.findViewById(R.id.btnRight).performClick();
        await(() -> "文件夹已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        assertEquals(1, server.getCloudFiles(puid, "").stream().filter(f -> f.optString("name").equals("Lectures")).count());
    }

    /** A folder's "next" button lists that folder from the server. */
    @Test
    public void folderListOpensSubFolder() throws Exception {
        CloudFolderListActivity picker = openFolderPicker();
        ListView list = picker.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Lectures".equals(((android.widget.TextView) row.findViewById(R.id.tvName)).getText().toString())) {
                row.findViewById(R.id.btnNext).performClick();
            }
        }
        Intent intent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("/Lectures", intent.getStringExtra("parentPath"));
        CloudFolderListActivity sub = Robolectric.buildActivity(CloudFolderListActivity.class, intent).setup().get();
        final ListView subList = sub.findViewById(R.id.listView);
        await(() -> subList.getAdapter().getCount() == 1);
        assertEquals("week1.ppt", ((CloudDiskFile) subList.getAdapter().getItem(0)).getName());
    }

    /** A finger's tap at the middle of view, sent through the whole window as a real touch is. */
    private static void fingerTap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
    }

    /** Long-presses the named entry of the cloud disk list, picks the menu item and gives the intent it starts. */
    private static Intent pickFromMenu(CloudFileListActivity cloud, String name, int item) {
        longPress(cloud, name, item);
        return shadowOf(cloud).getNextStartedActivityForResult().intent;
    }

    /** Long-presses the named entry of the cloud disk list and picks the menu item. */
    private static void longPress(Activity cloud, String name, int item) {
        List<RecyclerView> lists = findAll(cloud.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>());
        RecyclerView list = lists.get(lists.size() - 1);
        CloudDiskAdapter adapter = (CloudDiskAdapter) list.getAdapter();
        int at = names(cloud).indexOf(name);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(at));
        adapter.bindViewHolder(holder, at);
        holder.itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Long-presses the named entry of the cloud disk list, picks "rename" and gives the rename screen. */
    private static CloudEditActivity openRename(CloudFileListActivity cloud, String name) {
        Intent intent = pickFromMenu(cloud, name, 0);
        assertEquals(CloudEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CloudEditActivity.class, intent).setup().get();
    }

    /** Renames the entry from its menu (重命名, 确定) and waits for the list to show the new name. */
    private static void rename(CloudFileListActivity cloud, String name, String newName) throws Exception {
        final CloudEditActivity editor = openRename(cloud, name);
        ((EditText) editor.findViewById(R.id.editFileName)).setText(newName);
        editor.findViewById(R.id.btnRight).performClick();
        await(editor::isFinishing);
        shadowOf(cloud).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        await(() -> names(cloud).contains(newName));
    }

    /** Job 62: rename from an entry's menu on the cloud disk; the server renames it and the list shows the new name. */
    @Test
    public void renameFromCloudDisk() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        final CloudEditActivity editor = openRename(cloud, "syllabus.pdf");
        EditText field = editor.findViewById(R.id.editFileName);
        assertEquals("syllabus.pdf", field.getText().toString());
        field.setText("syllabus-2027.pdf");
        editor.findViewById(R.id.btnRight).performClick();
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("syllabus-2027.pdf", ((CloudDiskFile) shadowOf(editor).getResultIntent().getParcelableExtra("editItem")).getName());
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/cloud/rename") && r.body.contains("syllabus-2027.pdf")));

        shadowOf(cloud).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        await(() -> names(cloud).contains("syllabus-2027.pdf"));
        assertFalse(names(cloud).contains("syllabus.pdf"));
        assertEquals(3, names(cloud).size());
    }

    /** Job 62: an entry renamed while the list read again after a delete was on its way keeps its new name when that list lands. */
    @Test
    public void renameWhileTheListAfterADeleteLoadsKeepsTheNewName() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        CountDownLatch listed = new CountDownLatch(1);
        CountDownLatch release = com.elnoren.mobile.HeldAnswers.holdAnswer(server, "/apis/cloud/folderList", listed);
        longPress(cloud, "Lectures", 3);
        await(() -> listed.getCount() == 0); // the folder as it is after the delete, slow on its way

        rename(cloud, "syllabus.pdf", "syllabus-2027.pdf");
        release.countDown();
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("syllabus-2027.pdf", "lecture-notes.doc"), names(cloud));
    }

    /** Job 62: a phone turned while a rename is on its way: the editor closes with the new name once renamed. */
    @Test
    public void renameWhileThePhoneTurnsClosesTheEditor() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        ActivityController<CloudEditActivity> controller = Robolectric.buildActivity(CloudEditActivity.class, pickFromMenu(cloud, "syllabus.pdf", 0)).setup();
        ((EditText) controller.get().findViewById(R.id.editFileName)).setText("syllabus-2027.pdf");
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/cloud/rename", arrived);
        controller.get().findViewById(R.id.btnRight).performClick();
        arrived.await();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        final CloudEditActivity shown = controller.configurationChange(landscape).get();
        release.countDown();
        await(shown::isFinishing);
        assertEquals("syllabus-2027.pdf", ((CloudDiskFile) shadowOf(shown).getResultIntent().getParcelableExtra("editItem")).getName());
    }

    /** Job 62: a rename left with Back while on its way, which the server then made, shows the new name after Back. */
    @Test
    public void renameLeftWithBackOnItsWayShowsTheNewName() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        ActivityController<CloudEditActivity> controller = Robolectric.buildActivity(CloudEditActivity.class, pickFromMenu(cloud, "syllabus.pdf", 0)).setup();
        CloudEditActivity editor = controller.get();
        ((EditText) editor.findViewById(R.id.editFileName)).setText("syllabus-2027.pdf");
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/cloud/rename", arrived);
        editor.findViewById(R.id.btnRight).performClick();
        arrived.await();
        editor.onBackPressed();
        controller.pause().stop().destroy(); // the screen left is gone before the answer comes
        release.countDown();
        await(() -> server.getCloudFiles(puid, "").stream().anyMatch(f -> f.optString("name").equals("syllabus-2027.pdf")));
        shadowOf(cloud).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        await(() -> names(cloud).contains("syllabus-2027.pdf"));
    }

    /** Job 62: the rename screen's clear button can be tapped, and empties the name. */
    @Test
    public void renameScreensClearButtonEmptiesTheName() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        CloudEditActivity editor = Robolectric.buildActivity(CloudEditActivity.class, pickFromMenu(cloud, "syllabus.pdf", 0)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(editor.findViewById(R.id.iv_delete));
        assertEquals("", ((EditText) editor.findViewById(R.id.editFileName)).getText().toString());
    }

    /** Job 62: the screen 重命名 in an entry's menu opens says what it does. */
    @Test
    public void renameScreenIsTitledRename() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        assertEquals("重命名", ((TextView) openRename(cloud, "syllabus.pdf").findViewById(R.id.tvTitle)).getText().toString());
    }

    /** A name taken in the folder is refused with the server's message; a renamed folder keeps its files. */
    @Test
    public void renameRules() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        final CloudEditActivity taken = openRename(cloud, "syllabus.pdf");
        ((EditText) taken.findViewById(R.id.editFileName)).setText("lecture-notes.doc");
        taken.findViewById(R.id.btnRight).performClick();
        await(() -> "名称已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taken.isFinishing());

        final CloudEditActivity folder = openRename(cloud, "Lectures");
        ((EditText) folder.findViewById(R.id.editFileName)).setText("Term 1");
        folder.findViewById(R.id.btnRight).performClick();
        await(folder::isFinishing);
        assertTrue(server.getCloudFiles(puid, "/Lectures").isEmpty());
        assertEquals("week1.ppt", server.getCloudFiles(puid, "/Term 1").get(0).optString("name"));
    }

    /** Job 62: "move" from an entry's menu, then a folder (tapped twice quickly): the server keeps the file there once and the top list drops it. */
    @Test
    public void moveFromCloudDisk() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        Intent intent = pickFromMenu(cloud, "syllabus.pdf", 1);
        assertEquals(CloudFolderListActivity.class.getName(), intent.getComponent().getClassName());
        final CloudFolderListActivity picker = Robolectric.buildActivity(CloudFolderListActivity.class, intent).setup().get();
        final ListView list = picker.findViewById(R.id.listView);
        await(() -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Lectures".equals(((CloudDiskFile) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getName())) {
                fingerTap(picker, list.getChildAt(i));
                if (!picker.isFinishing()) fingerTap(picker, list.getChildAt(i)); // a finished screen takes no tap
            }
        }
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, server.getReceived().stream().filter(r -> r.path.equals("/apis/cloud/move")).count());
        assertTrue(server.getCloudFiles(puid, "/Lectures").stream().anyMatch(f -> f.optString("name").equals("syllabus.pdf")));

        shadowOf(cloud).receiveResult(intent, Activity.RESULT_OK, null);
        await(() -> names(cloud).size() == 2);
        assertFalse(names(cloud).contains("syllabus.pdf"));
    }

    /** Job 62: the move picker lists files beside folders; a file moved onto one is refused and stays listed. */
    @Test
    public void fileMovedOntoAFileStaysListed() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        Intent intent = pickFromMenu(cloud, "lecture-notes.doc", 1);
        final CloudFolderListActivity picker = Robolectric.buildActivity(CloudFolderListActivity.class, intent).setup().get();
        final ListView list = picker.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("syllabus.pdf".equals(((CloudDiskFile) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/cloud/move")));
        await(() -> !picker.findViewById(R.id.loading_transparent).isShown()); // the refusal has come back: its wait sign is gone
        assertFalse(picker.isFinishing());
        assertTrue(server.getCloudFiles(puid, "").stream().anyMatch(f -> f.optString("name").equals("lecture-notes.doc")));
    }

    /** Job 62: a folder made in the move picker, then the move given up: the cloud disk lists the new folder. */
    @Test
    public void folderMadeInTheMovePickerShowsAfterBack() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        Intent intent = pickFromMenu(cloud, "syllabus.pdf", 1);
        CloudFolderListActivity picker = Robolectric.buildActivity(CloudFolderListActivity.class, intent).setup().get();
        picker.findViewById(R.id.btnRight).performClick();
        Intent create = shadowOf(picker).getNextStartedActivityForResult().intent;
        final CloudCreateAndEditActivity editor = Robolectric.buildActivity(CloudCreateAndEditActivity.class, create).setup().get();
        ((EditText) editor.findViewById(R.id.editFileName)).setText("考试 资料");
        editor.findViewById(R.id.btnRight).performClick();
        await(editor::isFinishing);
        shadowOf(cloud).receiveResult(intent, Activity.RESULT_CANCELED, null); // Back in the picker
        await(() -> names(cloud).contains("考试 资料"));
    }

    /** Job 62: a file moved from a sub-folder up to the top folder is listed there after Back. */
    @Test
    public void fileMovedUpShowsInTheTopFolderAfterBack() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        RecyclerView top = findAll(cloud.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        View row = top.getChildAt(names(cloud).indexOf("Lectures")); // a tap on the folder opens it over the top list
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getY() + row.getHeight() / 2f, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getY() + row.getHeight() / 2f, 0));
        await(() -> names(cloud).equals(Arrays.asList("week1.ppt")));
        Intent intent = pickFromMenu(cloud, "week1.ppt", 1);
        final CloudFolderListActivity picker = Robolectric.buildActivity(CloudFolderListActivity.class, intent).setup().get();
        final ListView list = picker.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (CloudFolderListActivity.ROOT_FOLDER_NAME.equals(((CloudDiskFile) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        await(picker::isFinishing);
        shadowOf(cloud).receiveResult(intent, Activity.RESULT_OK, null);
        await(() -> names(cloud).isEmpty());

        cloud.onBackPressed();
        await(() -> names(cloud).contains("week1.ppt"));
    }

    /** Ticks the named entry of the picker's top list, as a finger does. */
    private static void tick(CloudFileListActivity cloud, String name) {
        RecyclerView top = findAll(cloud.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        fingerTap(cloud, top.getChildAt(names(cloud).indexOf(name)).findViewById(R.id.cb_selector));
    }

    /** syllabus.pdf deleted from the results of the list's search, then Back: the list no longer shows it. */
    private static void deleteSyllabusInTheSearchAndComeBack(CloudFileListActivity cloud) throws Exception {
        final CloudSearchActivity search = openSearch(cloud);
        longPress(search, "syllabus.pdf", 3);
        await(() -> names(search).size() == 2);
        shadowOf(cloud).receiveResult(search.getIntent(), Activity.RESULT_CANCELED, null);
        await(() -> !names(cloud).contains("syllabus.pdf"));
    }

    /** The search the list's search button opens, with its three results shown. */
    private static CloudSearchActivity openSearch(CloudFileListActivity cloud) throws Exception {
        return openSearch(cloud, 3);
    }

    private static CloudSearchActivity openSearch(CloudFileListActivity cloud, int entries) throws Exception {
        GroupTestSupport.tap(cloud.findViewById(R.id.btnLeft2));
        final CloudSearchActivity search = Robolectric.buildActivity(CloudSearchActivity.class,
                shadowOf(cloud).getNextStartedActivityForResult().intent).setup().get();
        await(() -> names(search).size() == entries);
        return search;
    }

    /** The cloud picker as the mail's editor opens it (editMode 1), its top folder listed. */
    private static CloudFileListActivity openMailsPicker() throws Exception {
        return openMailsPicker(3);
    }

    private static CloudFileListActivity openMailsPicker(int entries) throws Exception {
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("editMode", 1);
        args.putInt("comeFrom", 1);
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudFileListActivity.class).putExtra("args", args)).setup().get();
        await(() -> names(cloud).size() == entries);
        return cloud;
    }

    /** Jobs 57, 61, 84: in a picker a finger on a folder's tick box ticks the folder and does not open it. */
    @Test
    public void tickingAFolderInThePickerDoesNotOpenIt() throws Exception {
        final CloudFileListActivity cloud = openMailsPicker();
        RecyclerView top = findAll(cloud.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        CheckBox box = top.getChildAt(names(cloud).indexOf("Lectures")).findViewById(R.id.cb_selector);
        assertTrue(box.isShown() && box.getWidth() > 0 && box.getHeight() > 0);
        fingerTap(cloud, box);
        assertTrue(box.isChecked());
        assertEquals(1, findAll(cloud.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).size());
    }

    /** Jobs 57, 61, 84: a folder ticked in a picker stays ticked when the list is scrolled away and back (its row was reused). */
    @Test
    public void folderTickedInThePickerStaysTickedAfterAScroll() throws Exception {
        for (int i = 0; i < 30; i++) {
            server.addCloudFile(puid, "", String.format("Folder %02d", i), false, 0);
        }
        final CloudFileListActivity cloud = openMailsPicker(33);
        RecyclerView top = findAll(cloud.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        fingerTap(cloud, top.getChildAt(names(cloud).indexOf("Lectures")).findViewById(R.id.cb_selector));
        for (int i = 0; i < 40; i++) { // a finger's scroll to the end and back, rows reused on the way
            top.scrollBy(0, 100);
        }
        for (int i = 0; i < 40; i++) {
            top.scrollBy(0, -100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) top.getChildAt(names(cloud).indexOf("Lectures")).findViewById(R.id.cb_selector)).isChecked());
        assertEquals("确定(1)", ((Button) cloud.findViewById(R.id.btnRight)).getText().toString());
    }

    /** Jobs 57, 61: a file ticked in the mail's cloud picker stays ticked and counted after a turn. */
    @Test
    public void fileTickedInThePickerStaysTickedAfterATurn() throws Exception {
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("editMode", 1);
        args.putInt("comeFrom", 1);
        ActivityController<CloudFileListActivity> controller = Robolectric.buildActivity(CloudFileListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CloudFileListActivity.class).putExtra("args", args)).setup();
        await(() -> names(controller.get()).size() == 3);
        tick(controller.get(), "syllabus.pdf");
        final CloudFileListActivity cloud = controller.recreate().get();
        await(() -> names(cloud).size() == 3);
        RecyclerView top = findAll(cloud.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        assertTrue(((CheckBox) top.getChildAt(names(cloud).indexOf("syllabus.pdf")).findViewById(R.id.cb_selector)).isChecked());
        assertEquals("确定(1)", ((Button) cloud.findViewById(R.id.btnRight)).getText().toString());
    }

    /** Jobs 57, 61: a file ticked in the mail's cloud picker, then one picked in its search: the mail gets both. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // a phone's height: the search lists its three results without a scroll
    public void filesPickedBeforeASearchStayPicked() throws Exception {
        final CloudFileListActivity cloud = openMailsPicker();
        tick(cloud, "syllabus.pdf");
        final CloudSearchActivity search = openSearch(cloud);
        Intent intent = search.getIntent();
        RecyclerView found = findAll(search.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        fingerTap(search, found.getChildAt(names(search).indexOf("lecture-notes.doc")).findViewById(R.id.cb_selector));
        search.findViewById(R.id.btnRight).performClick();
        shadowOf(cloud).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(cloud.isFinishing());
        android.os.Bundle picked = shadowOf(cloud).getResultIntent().getBundleExtra("data");
        assertEquals(Arrays.asList("syllabus.pdf", "lecture-notes.doc"), picked.<com.elnoren.mobile.clouddisk.model.CloudDiskFile1>getParcelableArrayList("selectedCloudList")
                .stream().map(f -> f.getName()).collect(Collectors.toList()));
        assertEquals(2, picked.getParcelableArrayList("emailYunAtt").size());
    }

    /** Jobs 57, 61: the picker's search shows the files ticked before it ticked and counted, and hands on what it shows ticked. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // a phone's height: the search lists its three results without a scroll
    public void pickerSearchShowsAndCountsTheFilesTickedBeforeIt() throws Exception {
        final CloudFileListActivity cloud = openMailsPicker();
        tick(cloud, "syllabus.pdf");
        final CloudSearchActivity search = openSearch(cloud);
        Intent intent = search.getIntent();
        RecyclerView found = findAll(search.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        CheckBox syllabus = found.getChildAt(names(search).indexOf("syllabus.pdf")).findViewById(R.id.cb_selector);
        assertTrue(syllabus.isChecked());
        fingerTap(search, syllabus); // unticked in the search: confirming there hands on nothing of it
        fingerTap(search, found.getChildAt(names(search).indexOf("lecture-notes.doc")).findViewById(R.id.cb_selector));
        Button confirm = search.findViewById(R.id.btnRight);
        assertEquals("确定(1)", confirm.getText().toString());
        confirm.performClick();
        shadowOf(cloud).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        android.os.Bundle picked = shadowOf(cloud).getResultIntent().getBundleExtra("data");
        assertEquals(Arrays.asList("lecture-notes.doc"), picked.<com.elnoren.mobile.clouddisk.model.CloudDiskFile1>getParcelableArrayList("selectedCloudList")
                .stream().map(f -> f.getName()).collect(Collectors.toList()));
    }

    /** Jobs 57, 61: a file ticked in the picker and deleted in its search is no longer counted or handed on after Back. */
    @Test
    public void tickedFileDeletedInThePickersSearchLeavesTheSelection() throws Exception {
        final CloudFileListActivity cloud = openMailsPicker();
        tick(cloud, "syllabus.pdf");
        deleteSyllabusInTheSearchAndComeBack(cloud);
        Button confirm = cloud.findViewById(R.id.btnRight);
        assertEquals("确定", confirm.getText().toString());
        assertFalse(confirm.isEnabled());
    }

    /** Jobs 57, 61: in the cloud picker's search a ticked file can be confirmed: a shown button counts it. */
    @Test
    public void searchInThePickerShowsAConfirmButton() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudSearchActivity.class).putExtra("editMode", 1).putExtra("comeFrom", 1);
        final CloudSearchActivity search = Robolectric.buildActivity(CloudSearchActivity.class, intent).setup().get();
        await(() -> names(search).size() == 3);
        RecyclerView found = findAll(search.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        fingerTap(search, found.getChildAt(names(search).indexOf("syllabus.pdf")).findViewById(R.id.cb_selector));
        assertTrue(findAll(search.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).stream()
                .anyMatch(b -> b.isShown() && b.getText().toString().equals("确定(1)")));
    }

    /** Job 62: "delete" from a folder's menu: the server drops it with its files and the list no longer shows it. */
    @Test
    public void deleteFromCloudDisk() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        longPress(cloud, "Lectures", 3);
        await(() -> names(cloud).size() == 2);
        assertFalse(names(cloud).contains("Lectures"));
        assertFalse(server.getCloudFiles(puid, "").stream().anyMatch(f -> f.optString("name").equals("Lectures")));
        assertTrue(server.getCloudFiles(puid, "/Lectures").isEmpty());
    }

    /** Jobs 57, 62: a file ticked in the picker and then deleted from its menu is no longer counted or handed on. */
    @Test
    public void tickedFileDeletedInThePickerLeavesTheSelection() throws Exception {
        final CloudFileListActivity cloud = openMailsPicker();
        tick(cloud, "syllabus.pdf");
        longPress(cloud, "syllabus.pdf", 3);
        await(() -> names(cloud).size() == 2);
        Button confirm = cloud.findViewById(R.id.btnRight);
        assertEquals("确定", confirm.getText().toString());
        assertFalse(confirm.isEnabled());
    }

    /** Jobs 57, 62: a file ticked in the picker and then renamed there is handed on under its new name. */
    @Test
    public void tickedFileRenamedInThePickerIsHandedOnByItsNewName() throws Exception {
        final CloudFileListActivity cloud = openMailsPicker();
        tick(cloud, "syllabus.pdf");
        rename(cloud, "syllabus.pdf", "syllabus-2027.pdf");
        cloud.findViewById(R.id.btnRight).performClick(); // 确定(1)
        android.os.Bundle picked = shadowOf(cloud).getResultIntent().getBundleExtra("data");
        assertEquals("syllabus-2027.pdf", picked.<com.elnoren.email.bean.EmailYunAtt>getParcelableArrayList("emailYunAtt").get(0).getAttachName());
    }

    /** Job 61, 62: a file deleted from the search's results is gone from the folder's list after Back. */
    @Test
    public void fileDeletedInTheSearchIsGoneAfterBack() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        deleteSyllabusInTheSearchAndComeBack(cloud);
    }

    /** Jobs 57, 62: a file ticked in a folder of the picker whose folder is then deleted is no longer counted or handed on. */
    @Test
    public void fileTickedInAFolderDeletedInThePickerLeavesTheSelection() throws Exception {
        final CloudFileListActivity cloud = openMailsPicker();
        RecyclerView top = findAll(cloud.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        View row = top.getChildAt(names(cloud).indexOf("Lectures")); // a tap on the folder opens it over the top list
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getY() + row.getHeight() / 2f, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getY() + row.getHeight() / 2f, 0));
        await(() -> names(cloud).equals(Arrays.asList("week1.ppt")));
        List<RecyclerView> lists = findAll(cloud.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>());
        fingerTap(cloud, lists.get(lists.size() - 1).getChildAt(0).findViewById(R.id.cb_selector));
        cloud.onBackPressed();
        await(() -> names(cloud).size() == 3);
        longPress(cloud, "Lectures", 3);
        await(() -> names(cloud).size() == 2);
        Button confirm = cloud.findViewById(R.id.btnRight);
        assertEquals("确定", confirm.getText().toString());
    }

    /** Jobs 57, 61, 62: in the picker, a file deleted from the search's results is gone from the folder's list after Back. */
    @Test
    public void fileDeletedInThePickersSearchIsGoneAfterBack() throws Exception {
        final CloudFileListActivity cloud = openMailsPicker();
        deleteSyllabusInTheSearchAndComeBack(cloud);
    }

    /** Job 61: a folder opened from the search's results; Back shows the results again. */
    @Test
    public void backFromAFolderOpenedInTheSearchShowsTheResults() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudSearchActivity.class);
        final CloudSearchActivity search = Robolectric.buildActivity(CloudSearchActivity.class, intent).setup().get();
        await(() -> names(search).size() == 3);
        RecyclerView found = findAll(search.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        fingerTap(search, found.getChildAt(names(search).indexOf("Lectures")));
        await(() -> names(search).equals(Arrays.asList("week1.ppt")));
        search.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(search.isFinishing());
        assertEquals(3, names(search).size());
    }

    /** J62: 删除 picked again for a file whose delete is on its way (a slow network) deletes it once, unrefused. */
    @Test
    public void fileDeletedAgainWhileItsDeleteIsOnItsWayIsGoneUnrefused() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch held = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/yunfile/iDeleteFiles.jspx", arrived);
        longPress(cloud, "syllabus.pdf", 3);
        assertTrue(arrived.await(10, java.util.concurrent.TimeUnit.SECONDS));
        longPress(cloud, "syllabus.pdf", 3); // still listed
        held.countDown();
        await(() -> !names(cloud).contains("syllabus.pdf"));
        Thread.sleep(500); // a second answer, had it been asked for, comes in meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(2, names(cloud).size());
    }

    /** A delete the server cannot be reached for is reported and the list keeps the entry. */
    @Test
    public void deleteFailsWithoutServer() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        server.stop();
        longPress(cloud, "syllabus.pdf", 3);
        await(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(names(cloud).contains("syllabus.pdf"));
    }

    private static File localFile(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("%PDF-1.4".getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Checks the file in the file manager and taps upload; gives the upload screen's intent. */
    private static Intent pickForUpload(FileManagerActivity manager, String name) throws Exception {
        final ListView files = manager.findViewById(R.id.lvFiles);
        await(() -> files.getAdapter().getCount() > 0);
        int at = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((File) files.getAdapter().getItem(i)).getName().equals(name)) {
                at = i;
            }
        }
        files.performItemClick(files.getAdapter().getView(at, null, files), at, at);
        assertEquals("上传(1)", ((android.widget.TextView) manager.findViewById(R.id.btn_upload)).getText().toString());
        manager.findViewById(R.id.btn_upload).performClick();
        Intent upload = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(UploadListActivity.class.getName(), upload.getComponent().getClassName());
        return upload;
    }

    /** Job 63: "upload" on the cloud disk picks a local file, the server keeps it in the folder under its (Chinese) name and the list shows it. */
    @Test
    public void uploadFromCloudDisk() throws Exception {
        localFile("计划.pdf");
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        Button upload = cloud.findViewById(R.id.btnRight);
        assertEquals("上传", upload.getText().toString());
        upload.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cloud).getNextStartedActivityForResult();
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, pick.intent).setup().get();
        Intent uploadIntent = pickForUpload(manager, "计划.pdf");

        final UploadListActivity uploading = Robolectric.buildActivity(UploadListActivity.class, uploadIntent).setup().get();
        await(uploading::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(uploading).getResultCode());
        JSONObject stored = server.getCloudFiles(puid, "").get(3);
        assertEquals("计划.pdf", stored.optString("name"));
        assertEquals("8", stored.optString("size"));

        shadowOf(manager).receiveResult(uploadIntent, Activity.RESULT_OK, shadowOf(uploading).getResultIntent());
        assertTrue(manager.isFinishing());
        shadowOf(cloud).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        await(() -> names(cloud).contains("计划.pdf"));
        assertEquals(4, names(cloud).size());
    }

    /** Jobs 63, 57: a picture uploaded to the cloud disk and attached from there to a mail is listed with its own size (3.0 KB). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h800dp") // the four entries on the screen
    public void pictureUploadedIsAttachedToAMailWithItsOwnSize() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
        picture.getParentFile().mkdirs();
        byte[] bytes = new byte[3072];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i; // as in a picture, most of its bytes are no text
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        cloud.findViewById(R.id.btnRight).performClick();
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class,
                shadowOf(cloud).getNextStartedActivityForResult().intent).setup().get();
        final UploadListActivity uploading = Robolectric.buildActivity(UploadListActivity.class, pickForUpload(manager, "pic.jpg")).setup().get();
        await(uploading::isFinishing);

        com.elnoren.email.activity.EditEmailActivity edit = Robolectric.buildActivity(com.elnoren.email.activity.EditEmailActivity.class).setup().get();
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_bt_add_attach)); // opens the attachment kinds
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(edit.findViewById(R.id.write_email_yunpan));
        Intent yunpan = shadowOf(edit).getNextStartedActivityForResult().intent;
        final CloudFileListActivity picker = Robolectric.buildActivity(CloudFileListActivity.class, yunpan).setup().get();
        await(() -> names(picker).contains("pic.jpg") && findAll(picker.getWindow().getDecorView(), RecyclerView.class,
                new ArrayList<RecyclerView>()).get(0).getChildCount() == 4); // its rows laid out
        tick(picker, "pic.jpg");
        picker.findViewById(R.id.btnRight).performClick();
        shadowOf(edit).receiveResult(yunpan, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView files = (RecyclerView) edit.findViewById(R.id.attachment_container);
        assertEquals("pic.jpg", ((TextView) files.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
        assertEquals("3.0 KB", ((TextView) files.getChildAt(0).findViewById(R.id.file_size)).getText().toString());
    }

    /** Job 63: a local file picked in the file manager goes to the upload screen; a file gone by then is reported. */
    @Test
    public void localFilePickedForUpload() throws Exception {
        File plan = localFile("plan.pdf");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class);
        start.putExtra("destination", "");
        start.putExtra("mode", 2);
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, start).setup().get();
        Intent upload = pickForUpload(manager, "plan.pdf");
        List<ImportFileInfo> picked = (List<ImportFileInfo>) upload.getSerializableExtra("selectFile");
        assertEquals(plan.getAbsolutePath(), picked.get(0).getAbsolutePath());

        assertTrue(plan.delete());
        UploadListActivity uploading = Robolectric.buildActivity(UploadListActivity.class, upload).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, uploading.findViewById(R.id.btnRight).getVisibility());
        assertFalse(uploading.isFinishing());
    }

    /** The phone's file manager as the cloud disk's 上传 opens it, once it lists the named entry. */
    private FileManagerActivity fileManagerListing(String name) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class).putExtra("mode", 2);
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, start).setup().get();
        ListView files = manager.findViewById(R.id.lvFiles);
        await(() -> fileNames(files).contains(name));
        return manager;
    }

    /** Job 63: the file manager's files reach the screen's foot over the path and 上一级 (they stood in a 200 dp strip, blank under them). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void fileManagersFilesReachTheScreensFoot() throws Exception {
        localFile("plan.pdf");
        ListView list = fileManagerListing("plan.pdf").findViewById(R.id.lvFiles);
        GroupTestSupport.assertReachesTheScreensFoot(list);
    }

    /** Job 63: the file manager's upload button says 上传 before a file is ticked. */
    @Test
    public void fileManagersUploadButtonSaysUploadBeforeATick() throws Exception {
        localFile("plan.pdf");
        FileManagerActivity manager = fileManagerListing("plan.pdf");
        assertEquals("上传", ((TextView) manager.findViewById(R.id.btn_upload)).getText().toString());
    }

    /** Job 63: the file manager shows a wait sign while it reads a folder (it showed none). */
    @Test
    public void fileManagerShowsAWaitSignWhileItReadsAFolder() throws Exception {
        localFile("plan.pdf");
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> { // the folder's scan queues behind this
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class).putExtra("mode", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View waiting = manager.findViewById(R.id.pbWait);
        release.countDown();
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        await(() -> fileNames(manager.findViewById(R.id.lvFiles)).contains("plan.pdf") && !waiting.isShown());
    }

    /** Job 63: a local folder with no files says so in the file manager. */
    @Test
    public void emptyLocalFolderSaysNoData() throws Exception {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Empty").mkdirs());
        localFile("plan.pdf");
        FileManagerActivity manager = fileManagerListing("Empty");
        ListView files = manager.findViewById(R.id.lvFiles);
        tapFile(files, "Empty");
        View hint = manager.findViewById(R.id.vEmptyFolder);
        await(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(0, files.getAdapter().getCount());
        assertEquals("没有数据", hint instanceof TextView ? ((TextView) hint).getText().toString() : "");
    }

    /** Job 63: the file manager's back arrow can be tapped, and leaves it as its code says. */
    @Test
    public void fileManagersBackArrowLeavesIt() throws Exception {
        localFile("plan.pdf");
        FileManagerActivity manager = fileManagerListing("plan.pdf");
        ListView files = manager.findViewById(R.id.lvFiles);
        GroupTestSupport.tap(manager.findViewById(R.id.btnBack));
        assertTrue(manager.isFinishing());
    }

    /** Job 63: the file manager's 上一级 is shown and can be tapped, and shows the folder above. */
    @Test
    public void fileManagersUpButtonShowsTheFolderAbove() throws Exception {
        localFile("Course/plan.pdf");
        FileManagerActivity manager = fileManagerListing("Course");
        ListView files = manager.findViewById(R.id.lvFiles);
        tapFile(files, "Course");
        await(() -> fileNames(files).contains("plan.pdf"));
        assertEquals("上一级", ((TextView) manager.findViewById(R.id.tv_pre)).getText().toString());
        GroupTestSupport.tap(manager.findViewById(R.id.tv_pre));
        await(() -> fileNames(files).contains("Course"));
        assertFalse(manager.isFinishing());
    }

    /** Job 63: the file manager started on a folder (its "path") lists that folder, and 上一级 shows the one above (it listed nothing, and 上一级 crashed). */
    @Test
    public void fileManagerStartedOnAFolderListsIt() throws Exception {
        File course = localFile("Course/plan.pdf").getParentFile();
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class).putExtra("mode", 2)
                        .putExtra("path", course.getAbsolutePath())).setup().get();
        ListView files = manager.findViewById(R.id.lvFiles);
        await(() -> fileNames(files).contains("plan.pdf"));
        assertEquals(course.getAbsolutePath(), ((TextView) manager.findViewById(R.id.tvPath)).getText().toString());
        GroupTestSupport.tap(manager.findViewById(R.id.tv_pre));
        await(() -> fileNames(files).contains("Course"));
        assertFalse(manager.isFinishing());
    }

    /** Job 63: a turn keeps the file manager in the folder it shows and the file ticked there. */
    @Test
    public void fileManagerKeepsItsFolderAndTickAfterATurn() throws Exception {
        File course = localFile("Course/plan.pdf").getParentFile();
        ActivityController<FileManagerActivity> controller = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class).putExtra("mode", 2)).setup();
        ListView files = controller.get().findViewById(R.id.lvFiles);
        await(() -> fileNames(files).contains("Course"));
        tapFile(files, "Course");
        await(() -> fileNames(files).contains("plan.pdf"));
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        FileManagerActivity turned = controller.configurationChange(landscape).get();
        assertEquals(course.getAbsolutePath(), ((TextView) turned.findViewById(R.id.tvPath)).getText().toString());
        assertEquals("上传(1)", ((TextView) turned.findViewById(R.id.btn_upload)).getText().toString());
    }

    /** Job 63: Back from a local folder whose files are still being read shows the folder above, without the left folder's files. */
    @Test
    public void backWhileAFolderIsReadShowsOnlyTheFolderAbove() throws Exception {
        File course = localFile("Course/plan.pdf").getParentFile();
        localFile("Course/Week1/slides.pdf");
        FileManagerActivity manager = fileManagerListing("Course");
        ListView files = manager.findViewById(R.id.lvFiles);
        tapFile(files, "Course");
        await(() -> fileNames(files).contains("Week1"));
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { // a slower task ahead of the reading of Week1
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        tapFile(files, "Week1");
        manager.onBackPressed();
        held.countDown();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(course.getAbsolutePath(), ((TextView) manager.findViewById(R.id.tvPath)).getText().toString());
        assertEquals(Arrays.asList("Week1", "plan.pdf"), fileNames(files));
    }

    private static void tapFile(ListView files, String name) {
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((File) files.getAdapter().getItem(i)).getName().equals(name)) {
                files.performItemClick(null, i, i);
            }
        }
    }

    private static List<String> fileNames(ListView files) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            names.add(((File) files.getAdapter().getItem(i)).getName());
        }
        Collections.sort(names);
        return names;
    }

    /** Job 63: an upload the server refuses shows its reason and the file's row says 上传失败. */
    @Test
    public void refusedUploadShowsWhy() throws Exception {
        // In the stand-in's place, on its port (AppUrls keeps the address): a server refusing as the stand-in does a post without a file.
        int port = java.net.URI.create(server.getBaseUrl()).getPort();
        server.stop();
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        refusing.createContext("/", exchange -> {
            while (exchange.getRequestBody().read() != -1) { }
            byte[] reply = "{\"result\":0,\"errorMsg\":\"没有文件\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        refusing.start();
        ArrayList<ImportFileInfo> picked = new ArrayList<ImportFileInfo>();
        picked.add(new ImportFileInfo(localFile("a.pdf").getAbsolutePath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadListActivity.class);
        intent.putExtra("selectFile", picked);
        try {
            UploadListActivity uploading = Robolectric.buildActivity(UploadListActivity.class, intent).setup().get();
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("没有文件", ShadowToast.getTextOfLatestToast());
            assertEquals("a.pdf  上传失败", ((ListView) uploading.findViewById(R.id.listView)).getAdapter().getItem(0));
        } finally {
            refusing.stop(0);
        }
    }

    /** Job 63: "重试" after a failed file sends only the files not yet uploaded; the result lists them all. */
    @Test
    public void retryUploadsOnlyTheFilesLeft() throws Exception {
        ArrayList<ImportFileInfo> picked = new ArrayList<ImportFileInfo>();
        picked.add(new ImportFileInfo(localFile("a.pdf").getAbsolutePath()));
        picked.add(new ImportFileInfo(localFile("b.pdf").getAbsolutePath()));
        assertTrue(new File(picked.get(1).getAbsolutePath()).delete());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadListActivity.class);
        intent.putExtra("selectFile", picked);
        intent.putExtra("destination", "");
        final UploadListActivity uploading = Robolectric.buildActivity(UploadListActivity.class, intent).setup().get();
        await(() -> uploading.findViewById(R.id.btnRight).getVisibility() == View.VISIBLE);

        localFile("b.pdf");
        uploading.findViewById(R.id.btnRight).performClick();
        await(uploading::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(uploading).getResultCode());
        assertEquals(2, shadowOf(uploading).getResultIntent().getParcelableArrayListExtra("data").size());
        assertEquals(Arrays.asList("Lectures", "syllabus.pdf", "lecture-notes.doc", "a.pdf", "b.pdf"),
                server.getCloudFiles(puid, "").stream().map(f -> f.optString("name")).collect(Collectors.toList()));
    }

    /** Job 63: the phone turned after a failed file sends nothing again; 重试 then sends the file left (the turn uploaded all again). */
    @Test
    public void turnAfterAFailedFileUploadsNoFileTwice() throws Exception {
        ArrayList<ImportFileInfo> picked = new ArrayList<ImportFileInfo>();
        picked.add(new ImportFileInfo(localFile("a.pdf").getAbsolutePath()));
        picked.add(new ImportFileInfo(new File(Environment.getExternalStorageDirectory(), "b.pdf").getAbsolutePath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadListActivity.class).putExtra("selectFile", picked);
        ActivityController<UploadListActivity> controller = Robolectric.buildActivity(UploadListActivity.class,
                intent.putExtra("destination", "")).setup();
        await(() -> controller.get().findViewById(R.id.btnRight).getVisibility() == View.VISIBLE);
        localFile("b.pdf");
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        UploadListActivity uploading = controller.configurationChange(turned).get();
        if (uploading.findViewById(R.id.btnRight).getVisibility() == View.VISIBLE) {
            uploading.findViewById(R.id.btnRight).performClick();
        }
        await(uploading::isFinishing);
        assertEquals(Arrays.asList("Lectures", "syllabus.pdf", "lecture-notes.doc", "a.pdf", "b.pdf"),
                server.getCloudFiles(puid, "").stream().map(f -> f.optString("name")).collect(Collectors.toList()));
    }

    /** Job 63: of two files uploaded from the cloud disk the second fails; after Back the folder lists the first. */
    @Test
    public void fileUploadedBeforeAFailureShowsAfterBack() throws Exception {
        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class).setup().get();
        await(() -> names(cloud).size() == 3);
        cloud.findViewById(R.id.btnRight).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cloud).getNextStartedActivityForResult();
        ArrayList<ImportFileInfo> picked = new ArrayList<ImportFileInfo>();
        picked.add(new ImportFileInfo(localFile("a.pdf").getAbsolutePath()));
        picked.add(new ImportFileInfo(new File(Environment.getExternalStorageDirectory(), "gone.pdf").getAbsolutePath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadListActivity.class).putExtra("selectFile", picked);
        final UploadListActivity uploading = Robolectric.buildActivity(UploadListActivity.class,
                intent.putExtra("destination", pick.intent.getStringExtra("destination"))).setup().get();
        await(() -> uploading.findViewById(R.id.btnRight).getVisibility() == View.VISIBLE);
        uploading.findViewById(R.id.btnLeft).performClick();
        shadowOf(cloud).receiveResult(pick.intent, Activity.RESULT_CANCELED, null); // Back in the file manager too
        await(() -> names(cloud).contains("a.pdf"));
    }

    /** Job 63: Back on the upload list while its first file is sent cancels the upload: the files after it are not sent. */
    @Test
    public void backWhileUploadingSendsNoFurtherFile() throws Exception {
        ArrayList<ImportFileInfo> picked = new ArrayList<ImportFileInfo>();
        picked.add(new ImportFileInfo(localFile("a.pdf").getAbsolutePath()));
        picked.add(new ImportFileInfo(localFile("b.pdf").getAbsolutePath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadListActivity.class).putExtra("selectFile", picked);
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch held = com.elnoren.mobile.HeldAnswers.hold(server, "/apps/upload", arrived);
        ActivityController<UploadListActivity> controller = Robolectric.buildActivity(UploadListActivity.class,
                intent.putExtra("destination", "")).setup();
        assertTrue(arrived.await(10, java.util.concurrent.TimeUnit.SECONDS)); // a.pdf is on its way
        controller.get().findViewById(R.id.btnLeft).performClick();
        controller.pause().stop().destroy();
        held.countDown();
        await(() -> server.getCloudFiles(puid, "").stream().anyMatch(f -> "a.pdf".equals(f.optString("name"))));
        Thread.sleep(500); // b.pdf would be sent at once
        assertEquals(Arrays.asList("Lectures", "syllabus.pdf", "lecture-notes.doc", "a.pdf"),
                server.getCloudFiles(puid, "").stream().map(f -> f.optString("name")).collect(Collectors.toList()));
    }

    /** After a turn the cloud disk lists once (a second list stood over it). */
    @Test
    public void cloudDiskListsOnceAfterATurn() {
        ActivityController<CloudFileListActivity> controller = Robolectric.buildActivity(CloudFileListActivity.class).setup();
        int lists = findAll(controller.get().getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).size();
        CloudFileListActivity cloud = controller.recreate().get();
        assertEquals(lists, findAll(cloud.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).size());
    }
}
