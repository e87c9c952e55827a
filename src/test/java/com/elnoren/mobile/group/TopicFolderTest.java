/*
 * Robolectric tests cover two kinds of folder: topic folders inside a group, made by
 * TopicCreateFolderActivity, and folders of the user's own group list, made by
 * GroupFolderEditorActivity and shown in 我的小组 and in the group market. Most tests type a name,
 * press btnRight and wait for the editor to finish, then read the result intent and the requests
 * the server recorded. Others hold a server answer on a latch to catch the wait sign or turn the
 * screen mid-request. Some rebuild list screens while inside a folder and check that Back climbs
 * out instead of closing; the rest check layout, menus, avatars and the market's web page.
 * GroupManager is one instance per application, so the tests that read it wait for the state they
 * need.
 */
package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupEditHelper;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.login.PhotoUploadTask;
import com.elnoren.mobile.webapp.WebViewerParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J36: the group's creator creates a topic folder and renames it; others may not, and a name is needed. */
@RunWith(RobolectricTestRunner.class)
public class TopicFolderTest extends GroupTestSupport {

    /**
     * Builds the folder editor from the intent, types the name and presses btnRight, then returns
     * without waiting, so callers await isFinishing or a toast themselves.
     */
    private TopicCreateFolderActivity submit(Intent intent, String name) {
        TopicCreateFolderActivity activity = Robolectric.buildActivity(TopicCreateFolderActivity.class, intent)
                .setup().get();
        EditText nameView = activity.findViewById(R.id.editGroupName);
        nameView.setText(name);
        activity.findViewById(R.id.btnRight).performClick();
        return activity;
    }

    /**
     * An intent for a new folder: isCreate is true, and the Group it carries has only its id set.
     */
    private Intent create(String groupId) {
        Group group = new Group();
        group.setId(groupId);
        return new Intent().putExtra("isCreate", true).putExtra("groupInfo", group);
    }

    /** J36 from the start: a group's 更多 menu (我的小组, Mine) creates a topic folder in the group. */
    @Test
    public void groupMenuCreatesATopicFolder() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        // groupMenu returns the intent that the 新建文件夹 entry of the opened group's 更多 menu would
        // start, and submit runs the folder editor with it.
        TopicCreateFolderActivity activity = submit(groupMenu(openMyGroup("Java 学习"), "新建文件夹"), "Homework");
        await(activity::isFinishing);
        // The editor hands the new folder back under topicFolder in its result intent.
        assertEquals("Homework", ((TopicFolder) shadowOf(activity).getResultIntent().getParcelableExtra("topicFolder")).getName());
        // The recorded request must name this group and the typed name.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/group/createFolder")
                && groupId.equals(r.params.get("groupId")) && "Homework".equals(r.params.get("name"))));
    }

    /** J36 from the start: the folder made with 更多 → 新建文件夹 shows above the group's topics at once; a tap lists its topics. */
    @Test
    public void newTopicFolderShowsInTheGroupAndOpensItsTopics() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        server.addTopic(groupId, ann, "Outside", "in no folder");
        login(ann, "ann");
        TopicListActivity topics = openMyGroup("Java 学习");
        Intent create = groupMenu(topics, "新建文件夹");
        TopicCreateFolderActivity creator = submit(create, "Homework");
        await(creator::isFinishing);
        Intent made = shadowOf(creator).getResultIntent();
        // The topic is filed under the new folder's id before the result reaches the topic list,
        // so the folder holds Exercise 1 and Outside stays outside it.
        server.addTopic(groupId, ann, "Exercise 1", "filed").put("folderId", ((TopicFolder) made.getParcelableExtra("topicFolder")).getId());
        // Delivers the editor's result to the topic list, with the intent that started it, as if
        // the editor had returned.
        shadowOf(topics).receiveResult(create, Activity.RESULT_OK, made);
        await(() -> screenText(topics).contains("Homework"));
        // Tapping mainview, the folder row's view, starts the folder's topic list.
        tap(topics.findViewById(R.id.mainview));
        TopicListInFolderActivity folder = started(topics, TopicListInFolderActivity.class);
        await(() -> screenText(folder).contains("Exercise 1"));
        assertFalse(screenText(folder).contains("Outside"));
    }

    @Test
    public void createsAndRenamesAFolder() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        TopicCreateFolderActivity activity = submit(create(groupId), "Homework");
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TopicFolder folder = shadowOf(activity).getResultIntent().getParcelableExtra("topicFolder");
        assertEquals("Homework", folder.getName());

        Group group = new Group();
        group.setId(groupId);
        // Renaming sends isCreate false with the folder from the first result; the renamed folder
        // must keep that id and carry the new name.
        TopicCreateFolderActivity rename = submit(new Intent().putExtra("isCreate", false)
                .putExtra("groupInfo", group).putExtra("folder", folder), "Exercises");
        await(rename::isFinishing);
        TopicFolder renamed = shadowOf(rename).getResultIntent().getParcelableExtra("topicFolder");
        assertEquals(folder.getId(), renamed.getId());
        assertEquals("Exercises", renamed.getName());
    }

    /** J36: a topic folder being created shows a wait sign until the server answers (it showed none). */
    @Test
    public void topicFolderBeingCreatedShowsAWaitSign() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        // hold keeps back the createFolder answer until release is counted down, so the editor is
        // caught while its request is pending.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/group/createFolder");
        TopicCreateFolderActivity activity = submit(create(groupId), "Homework");
        // Idling the main looper runs the view changes queued by the click before the wait sign is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View waiting = activity.findViewById(R.id.pbWait);
        // Release has to come before the final wait, because the editor finishes only after the
        // answer arrives.
        release.countDown();
        // The sign must be a ProgressBar that is shown and more than 0 px tall, not merely present
        // in the layout.
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        await(activity::isFinishing);
    }

    /** J36: the clear button beside a topic folder's name empties the field (it was 0 px high). */
    @Test
    public void topicFolderClearButtonEmptiesTheName() {
        // No login or server is needed, since clearing the field happens on the screen alone.
        TopicCreateFolderActivity activity = Robolectric.buildActivity(TopicCreateFolderActivity.class, create("1")).setup().get();
        EditText nameView = activity.findViewById(R.id.editGroupName);
        nameView.setText("Homework");
        tap(activity.findViewById(R.id.iv_delete));
        assertEquals("", nameView.getText().toString());
    }

    /** The clear button beside a group-list folder's name empties the field (it was 0 px high). */
    @Test
    public void groupListFolderClearButtonEmptiesTheName() {
        // newIntent with null opens the editor for a new folder, with a bare Activity as the
        // launching context.
        GroupFolderEditorActivity editor = Robolectric.buildActivity(GroupFolderEditorActivity.class,
                GroupFolderEditorActivity.newIntent(Robolectric.buildActivity(Activity.class).setup().get(), null)).setup().get();
        EditText nameView = editor.findViewById(R.id.et_name);
        nameView.setText("Courses");
        tap(editor.findViewById(R.id.iv_clear));
        assertEquals("", nameView.getText().toString());
    }

    @Test
    public void blankNameAndMemberWithoutRightsAreRefused() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        server.addMember(groupId, bob);
        login(bob, "bob");
        // A name of two spaces counts as blank: the toast appears and no createFolder request is
        // sent at all.
        submit(create(groupId), "  ");
        assertEquals("文件夹名字不能为空!!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.getReceived().stream().noneMatch(r -> r.path.equals("/apis/group/createFolder")));

        // A real name from bob, a member who did not create the group, ends in 没有权限 with the
        // editor left open.
        TopicCreateFolderActivity refused = submit(create(groupId), "Mine");
        await(() -> "没有权限".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
    }

    @Test
    public void createdAndRenamedGroupListFolderTellsTheListToReload() throws Exception {
        login(ann, "ann");
        Activity market = Robolectric.buildActivity(Activity.class).setup().get();
        // editFolder first checks that the name field is empty, then creates Courses; the folder
        // comes back as a Group inside the result bundle.
        GroupFolderEditorActivity creator = editFolder(GroupFolderEditorActivity.newIntent(market, null), "", "Courses");
        Group created = shadowOf(creator).getResultIntent().getBundleExtra("result").getParcelable("folder");
        // GroupId describes the new folder by its id, with setIsFolder(1), in the form startEdit
        // takes.
        GroupId id = new GroupId();
        id.setId(created.getId());
        id.setIsFolder(1);
        // GroupManager is shared across the application, so a refresh is requested and awaited
        // until the new folder is in its list before the edit starts.
        GroupManager.getInstance(market).load(market, GroupManager.LoadMode.REFRESH);
        await(() -> GroupManager.getInstance(market).getGroupList().stream().anyMatch(g -> created.getId().equals(g.getId()))); // not an earlier test's load
        GroupEditHelper.startEdit(market, id, 0, 0);
        // The editor started by startEdit must show Courses before Lectures is typed, since
        // editFolder checks the name shown at start.
        GroupFolderEditorActivity editor = editFolder(shadowOf(market).getNextStartedActivity(), "Courses", "Lectures");
        // changed is true in the result bundle, and the rename request must carry the folder id
        // and the new name.
        assertTrue(shadowOf(editor).getResultIntent().getBundleExtra("result").getBoolean("changed"));
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/group/renameMyFolder")
                && created.getId().equals(r.params.get("folderId")) && "Lectures".equals(r.params.get("name"))));
    }

    /** 最多输入16个字: a group-list folder named with 16 characters, the last an emoji, keeps its name whole. */
    @Test
    public void groupListFolderOfSixteenCharactersEndingInAnEmojiKeepsItsName() throws Exception {
        login(ann, "ann");
        // Fifteen CJK characters and one emoji written as a surrogate pair: 16 characters as a
        // user counts them, but length() gives 17, so a cut at 16 chars would split the pair.
        String name = "十五个字的小组文件夹名字再加三\uD83D\uDE00";
        GroupFolderEditorActivity creator = editFolder(GroupFolderEditorActivity.newIntent(Robolectric.buildActivity(Activity.class).setup().get(), null), "", name);
        // The folder name that comes back must equal the typed string exactly.
        assertEquals(name, ((Group) shadowOf(creator).getResultIntent().getBundleExtra("result").getParcelable("folder")).getName());
    }

    /**
     * Builds the editor from the intent, checks the name shown at start, types the new name,
     * presses btnRight and waits for the editor to finish.
     */
    private GroupFolderEditorActivity editFolder(Intent intent, String shown, String name) throws Exception {
        GroupFolderEditorActivity editor = Robolectric.buildActivity(GroupFolderEditorActivity.class, intent).setup().get();
        assertEquals(shown, ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_name)).setText(name);
        editor.findViewById(R.id.btnRight).performClick();
        await(editor::isFinishing);
        return editor;
    }

    /** The group market's 我的小组 tab, after a turn: Back inside a folder goes up to the list, the screen stays. */
    @Test
    public void backAfterATurnInsideAFolderOfTheGroupMarketGoesUp() throws Exception {
        login(ann, "ann");
        // Courses is made first, so the market's 我的小组 page lists one row.
        editFolder(GroupFolderEditorActivity.newIntent(Robolectric.buildActivity(Activity.class).setup().get(), null), "", "Courses");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(server.getBaseUrl() + "/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInSupermaketActivity.class).putExtra("webViewerParams", params);
        // setup followed by recreate plays the turn before the tab is chosen.
        GroupInSupermaketActivity market = Robolectric.buildActivity(GroupInSupermaketActivity.class, intent).setup().recreate().get();
        ((RadioButton) market.findViewById(R.id.rbtnLeft)).setChecked(true);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so position
        // 0 is the 我的小组 page.
        ListView list = find(market.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        // Clicking Courses enters a folder that holds no groups, so the list empties.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(list.getAdapter().isEmpty());
        // Back must leave the folder and bring Courses back as the only row, not finish the
        // market.
        market.onBackPressed();
        assertFalse(market.isFinishing());
        assertEquals("Courses", ((Group) list.getAdapter().getItem(0)).getName());
    }

    /** J36, J12: a group of 我的小组 shows its member's avatar, chosen on his profile, as its face (it showed the grey head). */
    @Test
    public void groupOfTheGroupMarketShowsItsMembersAvatar() throws Exception {
        server.addMember(server.addGroup("Java 学习", "小组", 0, ann), bob);
        login(ann, "ann");
        // Uploads a picture for bob; the wait below ends once the server has stored a pic for him.
        new PhotoUploadTask(RuntimeEnvironment.getApplication()).execute("p" + bob,
                picture(Robolectric.buildActivity(Activity.class).get(), "bob.png").getPath());
        await(() -> !server.getUser("bob").optString("pic").isEmpty());
        WebViewerParams params = new WebViewerParams();
        params.setUrl(server.getBaseUrl() + "/");
        GroupInSupermaketActivity market = Robolectric.buildActivity(GroupInSupermaketActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GroupInSupermaketActivity.class).putExtra("webViewerParams", params)).setup().visible().get();
        ((RadioButton) market.findViewById(R.id.rbtnLeft)).setChecked(true);
        ListView list = find(market.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView(), ListView.class);
        await(() -> {
            // The face is the first child of ivGroupAvatar in the first row; the poll goes on
            // while there are no rows or no ImageView sits there.
            View face = list.getChildCount() == 0 ? null : ((ViewGroup) list.getChildAt(0).findViewById(R.id.ivGroupAvatar)).getChildAt(0);
            Drawable picture = face instanceof ImageView ? ((ImageView) face).getDrawable() : null;
            // Scaling the drawable's aspect to a height of 30 gives 30 × 40 / 30 = 40 for his
            // picture, while a square drawable would give 30.
            return picture != null && Math.round(30f * picture.getIntrinsicWidth() / picture.getIntrinsicHeight()) == 40; // his 40 x 30 picture
        });
    }

    /** J31: the group market's 我的小组 page reaches the screen's foot (it stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void groupMarketPageReachesTheScreensFoot() throws Exception {
        login(ann, "ann");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(server.getBaseUrl() + "/");
        GroupInSupermaketActivity market = Robolectric.buildActivity(GroupInSupermaketActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GroupInSupermaketActivity.class).putExtra("webViewerParams", params)).setup().visible().get();
        ((RadioButton) market.findViewById(R.id.rbtnLeft)).setChecked(true);
        // Idling lets the tab switch and layout finish before any positions are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View page = market.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
        View screen = market.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        page.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        // The page's bottom edge must meet the content view's bottom edge, each found as window
        // top plus height.
        assertEquals(content[1] + screen.getHeight(), at[1] + page.getHeight());
    }

    /** J36: inside a folder of 我的小组, the "+" menu's row that renames the folder says 编辑 and opens its rename. */
    @Test
    public void groupMarketMenuNamesTheFolderEditRow() throws Exception {
        login(ann, "ann");
        editFolder(GroupFolderEditorActivity.newIntent(Robolectric.buildActivity(Activity.class).setup().get(), null), "", "Courses");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(server.getBaseUrl() + "/");
        GroupInSupermaketActivity market = Robolectric.buildActivity(GroupInSupermaketActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GroupInSupermaketActivity.class).putExtra("webViewerParams", params)).setup().visible().get();
        ((RadioButton) market.findViewById(R.id.rbtnLeft)).setChecked(true);
        ListView list = find(market.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0); // into Courses
        shadowOf(android.os.Looper.getMainLooper()).idle(); // laid out
        // btnRight opens the + menu as a popup whose content view is a ListView.
        tap(market.findViewById(R.id.btnRight));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Inside a folder, the third row of the menu, at index 2, reads 编辑.
        assertEquals("编辑", menu.getAdapter().getItem(2));
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        // The edit row must start GroupFolderEditorActivity, and an editor built from that intent
        // must show the current name, Courses.
        Intent edit = shadowOf(market).getNextStartedActivity();
        assertEquals(GroupFolderEditorActivity.class.getName(), edit.getComponent().getClassName());
        GroupFolderEditorActivity editor = Robolectric.buildActivity(GroupFolderEditorActivity.class, edit).setup().get();
        assertEquals("Courses", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
    }

    /** J36: the screen that renames a folder of 我的小组 says 重命名. */
    @Test
    public void groupListFolderRenameScreenIsTitledRename() throws Exception {
        login(ann, "ann");
        Activity market = Robolectric.buildActivity(Activity.class).setup().get();
        Group created = shadowOf(editFolder(GroupFolderEditorActivity.newIntent(market, null), "", "Courses"))
                .getResultIntent().getBundleExtra("result").getParcelable("folder");
        GroupId id = new GroupId();
        id.setId(created.getId());
        id.setIsFolder(1);
        // Started from a folder id, the editor works on an existing folder, and the title check
        // tells that apart from creating one.
        GroupEditHelper.startEdit(market, id, 0, 0);
        GroupFolderEditorActivity editor = Robolectric.buildActivity(GroupFolderEditorActivity.class, shadowOf(market).getNextStartedActivity()).setup().get();
        assertEquals("重命名", ((TextView) editor.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** J36: a new folder of 我的小组 being created shows a wait sign until the server answers (it showed none). */
    @Test
    public void folderBeingCreatedShowsAWaitSign() throws Exception {
        login(ann, "ann");
        // The createMyFolder answer is held so the wait sign can be checked while the request is
        // pending.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/group/createMyFolder");
        GroupFolderEditorActivity creator = Robolectric.buildActivity(GroupFolderEditorActivity.class,
                GroupFolderEditorActivity.newIntent(Robolectric.buildActivity(Activity.class).setup().get(), null)).setup().get();
        android.view.View waiting = creator.findViewById(R.id.loading);
        // The loading view must be hidden before the click, so the check after the click proves
        // that the click showed it.
        assertFalse(waiting.isShown());
        ((EditText) creator.findViewById(R.id.et_name)).setText("Courses");
        creator.findViewById(R.id.btnRight).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        release.countDown();
        await(creator::isFinishing);
    }

    /** J36: a phone turned while a new folder of 我的小组 is being created: the screen closes with the folder once it is made (one folder, not a second one). */
    @Test
    public void folderCreatedWhileThePhoneTurnsClosesTheEditor() throws Exception {
        login(ann, "ann");
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        // holdAnswer takes the arrived latch, which is awaited below so that recreate happens
        // strictly while the request is pending.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.holdAnswer(server, "/apis/group/createMyFolder", arrived);
        org.robolectric.android.controller.ActivityController<GroupFolderEditorActivity> controller = Robolectric.buildActivity(
                GroupFolderEditorActivity.class, GroupFolderEditorActivity.newIntent(Robolectric.buildActivity(Activity.class).setup().get(), null)).setup();
        ((EditText) controller.get().findViewById(R.id.et_name)).setText("Courses");
        controller.get().findViewById(R.id.btnRight).performClick();
        arrived.await();
        // recreate replaces the activity; the answer released next must reach the new instance,
        // which then finishes with the folder in its result.
        GroupFolderEditorActivity turned = controller.recreate().get();
        release.countDown();
        await(turned::isFinishing);
        Group created = shadowOf(turned).getResultIntent().getBundleExtra("result").getParcelable("folder");
        assertEquals("Courses", created.getName());
    }

    /** J31: 我的小组 (a page's group list) turned inside a folder showed the top level, and Back then closed the screen. */
    @Test
    public void groupListTurnedInsideAFolderStaysInIt() throws Exception {
        login(ann, "ann");
        editFolder(GroupFolderEditorActivity.newIntent(Robolectric.buildActivity(Activity.class).setup().get(), null), "", "Courses");
        server.addGroup("Java 学习", "小组", 0, ann);
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.group.branch.GroupListActivity> groups =
                Robolectric.buildActivity(com.elnoren.mobile.group.branch.GroupListActivity.class).setup();
        ListView list = find(groups.get().getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 2);
        // No order of Courses and Java 学习 is assumed, so the folder's row is found by its name.
        int courses = "Courses".equals(((Group) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(courses, null, list), courses, courses);
        // Courses holds no groups, so the list is empty inside it.
        assertTrue(list.getAdapter().isEmpty());
        // recreate plays the turn, and the list is looked up again on the new window.
        groups.recreate();
        ListView turned = find(groups.get().getWindow().getDecorView(), ListView.class);
        assertTrue(turned.getAdapter().isEmpty());
        // The folder's name is still on screen, showing that the rebuilt screen is still inside
        // Courses.
        assertTrue(screenText(groups.get()).contains("Courses"));
        // Back after the turn must leave the folder and show both rows again, with the screen left
        // open.
        groups.get().onBackPressed();
        assertFalse(groups.get().isFinishing());
        assertEquals(2, turned.getAdapter().getCount());
    }

    /** J31: the Mine tab's 我的小组 turned inside a folder showed the top level, and Back then closed the screen. */
    @Test
    public void mineTabsGroupsTurnedInsideAFolderStayInIt() throws Exception {
        login(ann, "ann");
        editFolder(GroupFolderEditorActivity.newIntent(Robolectric.buildActivity(Activity.class).setup().get(), null), "", "Courses");
        server.addGroup("Java 学习", "小组", 0, ann);
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.group.ui.ContainerFragmentActivity> groups = Robolectric.buildActivity(
                com.elnoren.mobile.group.ui.ContainerFragmentActivity.class,
                com.elnoren.mobile.main.ui.MineTabRows.tap("我的小组", com.elnoren.mobile.group.ui.ContainerFragmentActivity.class)).setup();
        ListView list = find(groups.get().getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 2);
        int courses = "Courses".equals(((Group) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(courses, null, list), courses, courses);
        assertTrue(list.getAdapter().isEmpty());
        groups.recreate();
        // Idling lets the rebuilt screen restore its state before the list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView turned = find(groups.get().getWindow().getDecorView(), ListView.class);
        assertTrue(turned.getAdapter().isEmpty());
        groups.get().onBackPressed();
        assertFalse(groups.get().isFinishing());
        assertEquals(2, turned.getAdapter().getCount());
    }

    /** J31: the group market turned while its page showed one of the market's pages went back to the market's first page. */
    @Test
    public void groupMarketPageStaysAfterATurn() throws Exception {
        login(ann, "ann");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(server.getBaseUrl() + "/");
        org.robolectric.android.controller.ActivityController<GroupInSupermaketActivity> market = Robolectric.buildActivity(
                GroupInSupermaketActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupInSupermaketActivity.class)
                        .putExtra("webViewerParams", params)).setup().visible();
        android.webkit.WebView page = find(market.get().getWindow().getDecorView(), android.webkit.WebView.class);
        // The page navigates away from the base URL before the turn, and this URL must be the last
        // one loaded after it.
        page.loadUrl(server.getBaseUrl() + "/?category=2"); // a group category the market's page opened
        android.content.res.Configuration turned = new android.content.res.Configuration(market.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange rebuilds the activity, so the WebView is looked up again before its
        // shadow's last loaded URL is compared.
        market.configurationChange(turned);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(server.getBaseUrl() + "/?category=2", shadowOf(find(market.get().getWindow().getDecorView(),
                android.webkit.WebView.class)).getLastLoadedUrl());
    }
}
