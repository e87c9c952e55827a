/*
 * Robolectric tests walk a user through finding groups of the 小组 category, joining open ones,
 * asking to join checked ones and reading those requests, against a test server seeded by each
 * test. Each test builds a screen as the app opens it and waits until a list adapter reaches an
 * expected row count. It then taps rows or popup buttons and checks toasts, row texts, started
 * intents and the request paths the server recorded. Row texts read name（n人）, with 已加入 appended
 * once the logged-in user belongs to the group. One test holds the join answer on a latch so the
 * screen can be turned while the join is in flight.
 */
package com.elnoren.mobile.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.group.ui.JoinGroupActivity;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J31/J32/J38: finding a group in the 小组 category and joining it, the joined group then listed
 * among my groups; a group that checks its members gets a request with a reason, which its
 * creator reads among the group messages opened from a push.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest extends GroupTestSupport {

    /**
     * Builds and fully sets up the category screen, then waits until its list holds exactly count
     * rows, so callers tap only after the server's groups have arrived.
     */
    private ListView openCategory(int count) throws InterruptedException {
        JoinGroupActivity activity = Robolectric.buildActivity(JoinGroupActivity.class).setup().get();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void joinsAnOpenGroupAndListsItAmongMyGroups() throws Exception {
        // Java 学習 and Reading are in 小组 and Other is in 课程, so the category opened below lists 2
        // rows.
        server.addGroup("Java 学习", "小组", 0, bob);
        server.addGroup("Other", "课程", 0, bob);
        server.addGroup("Reading", "小组", 1, bob);
        login(ann, "ann");
        // My groups shown first (none yet); the category is opened over it.
        ActivityController<GroupListActivity> groups = Robolectric.buildActivity(GroupListActivity.class).setup();
        ListView mine = find(groups.get().getWindow().getDecorView(), ListView.class);
        // GroupManager is one instance per application, so its loaded flag is awaited before the
        // empty count is trusted; otherwise 0 could just mean the list has not loaded yet.
        await(() -> GroupManager.getInstance(RuntimeEnvironment.getApplication()).isLoaded());
        assertEquals(0, mine.getAdapter().getCount());
        // Pausing and stopping my groups mirrors the category screen opening over it; restart
        // further down brings it back to the front, where the joined group is then expected.
        groups.pause().stop();
        ListView list = openCategory(2);
        // Only the creator belongs so far, hence （1人）, and there is no 已加入 suffix for ann.
        assertEquals("Java 学习（1人）", list.getAdapter().getItem(0));

        // A quick double tap joins once.
        shadowOf(list).performItemClick(0);
        // The second click comes before any answer can be awaited; the count of /apis/group/join
        // requests below proves only one went out.
        shadowOf(list).performItemClick(0);
        await(() -> "已加入小组".equals(ShadowToast.getTextOfLatestToast()));
        // The count goes from 1 to 2 as ann joins the creator, and the suffix marks her
        // membership.
        assertEquals("Java 学习（2人） 已加入", list.getAdapter().getItem(0));
        assertEquals(1, server.getReceived().stream().filter(r -> r.path.equals("/apis/group/join")).count());

        ((Activity) list.getContext()).onBackPressed();
        groups.restart().start().resume();
        // Waits for the list of the screen brought back, which must now hold the joined group.
        await(() -> mine.getAdapter().getCount() == 1);
        assertEquals("Java 学习", ((Group) mine.getAdapter().getItem(0)).getName());
    }

    /** J32 from the start: 我的小组's 加入小组 (Mine) lists the 小组 category's groups; one joined there is then among my groups. */
    @Test
    public void groupJoinedFromMyGroupsIsListedThere() throws Exception {
        server.addGroup("Java 学习", "小组", 0, bob);
        login(ann, "ann");
        // myGroups is given null here, and the root view of the list it returns is searched for
        // the 加入小组 button.
        ListView mine = myGroups(null);
        List<Button> buttons = new ArrayList<Button>();
        collect(mine.getRootView(), Button.class, buttons);
        tap(buttons.stream().filter(b -> "加入小组".contentEquals(b.getText())).findFirst().get());
        // started yields the JoinGroupActivity that the tap launched, so its list can be read.
        JoinGroupActivity join = started((Activity) mine.getContext(), JoinGroupActivity.class);
        ListView list = find(join.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        // Waiting on the row text rather than a toast checks that the count of 2 and the joined
        // state reached this screen's own adapter.
        await(() -> "Java 学习（2人） 已加入".equals(list.getAdapter().getItem(0)));
        // Called again, now with the joined group's name, after the join screen has done its work.
        myGroups("Java 学习");
    }

    /** J32: a phone turned while an open group of 加入小组 (the market's "+" menu) is being joined: its row then says 已加入. */
    @Test
    public void groupJoinedWhileThePhoneTurnsShowsJoined() throws Exception {
        server.addGroup("Java 学习", "小组", 0, bob);
        login(ann, "ann");
        GroupCate cate = new GroupCate(); // as GroupInSupermaketActivity.openJoinGroup opens it
        cate.setCateName("小组");
        Bundle data = new Bundle();
        data.putSerializable("cate", cate);
        data.putBoolean("isShowTopBar", true);
        // The class extra names the fragment the container hosts, and the data extra carries the
        // category bundle to it.
        ActivityController<com.elnoren.mobile.group.ui.ContainerFragmentActivity> controller = Robolectric.buildActivity(
                com.elnoren.mobile.group.ui.ContainerFragmentActivity.class, new Intent().putExtra("class",
                        com.elnoren.mobile.group.ui.GroupCateFragment.class.getName()).putExtra("data", data)).setup();
        ListView list = find(controller.get().getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        // hold keeps the server from answering /apis/group/join until release is counted down, and
        // arrived is awaited so that the turn below happens strictly while the request is pending.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/group/join", arrived);
        shadowOf(list).performItemClick(0);
        arrived.await();
        android.content.res.Configuration turned = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange rebuilds the activity, so the list is looked up again on the new
        // window.
        ListView shown = find(controller.configurationChange(turned).get().getWindow().getDecorView(), ListView.class);
        await(() -> shown.getAdapter().getCount() == 1);
        // Released only after the rebuilt list has its row, so the join answer must reach the new
        // screen's adapter for the last wait to pass.
        release.countDown();
        await(() -> "Java 学习（2人） 已加入".equals(shown.getAdapter().getItem(0)));
    }

    @Test
    public void checkedGroupTakesARequestItsCreatorReads() throws Exception {
        // Unlike the open groups, this one is created with 1 as the third argument, and a tap on
        // it opens a request popup instead of joining.
        server.addGroup("Reading", "小组", 1, bob);
        login(ann, "ann");
        ListView list = openCategory(1);
        shadowOf(list).performItemClick(0);
        // The popup is read from the application's shadow, not from the activity's view tree.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        find(popup.getContentView(), EditText.class).setText("I read a lot");
        List<Button> buttons = new ArrayList<Button>();
        collect(popup.getContentView(), Button.class, buttons);
        buttons.stream().filter(b -> b.getText().toString().equals("发送")).findFirst().get().performClick();
        await(() -> "申请已发送，等待审核".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at 1 and no 已加入 appears: a sent request does not make ann a member.
        assertEquals("Reading（1人）", list.getAdapter().getItem(0));
        // Asked again while the request waits: the same request is not sent twice.
        shadowOf(list).performItemClick(0);
        buttons.clear();
        collect(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), Button.class, buttons);
        buttons.stream().filter(b -> b.getText().toString().equals("发送")).findFirst().get().performClick();
        // This toast's wording differs from the first one, which is how the test tells the repeat
        // apart from a fresh request.
        await(() -> "已申请，等待审核".equals(ShadowToast.getTextOfLatestToast()));

        // The creator logs in, so the message list loads bob's messages and must hold ann's
        // request.
        login(bob, "bob");
        Bundle args = new Bundle();
        args.putInt("from", 1);
        GroupMessageActivity messages = Robolectric.buildActivity(GroupMessageActivity.class,
                new Intent().putExtra("args", args)).setup().get();
        ListView received = find(messages.getWindow().getDecorView(), ListView.class);
        await(() -> received.getAdapter().getCount() == 1);
        GroupMessage message = (GroupMessage) received.getAdapter().getItem(0);
        assertEquals("ann", message.getU_name());
        assertEquals("Reading", message.getC_name());
        assertEquals("I read a lot", message.getJoinDesc());
        // A request nobody has acted on is expected to carry isCheck 0, along with the requester,
        // the group name and the reason typed into the popup.
        assertEquals(0, message.getIsCheck());
    }

    @Test
    public void joinedGroupOpensInsteadOfJoining() throws Exception {
        // Created by ann herself, so she already counts as a member and the row shows 已加入 at 1人.
        server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        JoinGroupActivity activity = Robolectric.buildActivity(JoinGroupActivity.class).setup().get();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        // Shown as joined: a tap opens the group instead of joining again.
        assertEquals("Java 学习（1人） 已加入", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // The intent of the screen the tap started must carry the tapped group under groupInfo.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("Java 学习", ((Group) opened.getParcelableExtra("groupInfo")).getName());
        // No join request may reach the server for a group ann already belongs to.
        assertTrue(server.getReceived().stream().noneMatch(r -> r.path.equals("/apis/group/join")));
    }

    /** After a turn 我的小组 lists once (a second list stood over it). */
    @Test
    public void myGroupsListOnceAfterATurn() throws Exception {
        login(ann, "ann");
        // setup followed by recreate plays a screen turn before the check.
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().recreate().get();
        // Exactly one child in flContainer means the rebuilt activity did not add a second list
        // over the restored one.
        assertEquals(1, ((android.view.ViewGroup) groups.findViewById(com.elnoren.mobile.R.id.flContainer)).getChildCount());
        await(() -> GroupManager.getInstance(RuntimeEnvironment.getApplication()).isLoaded());
    }

    /** J38: the group messages opened from a push with the network down say the load failed, not that there are none. */
    @Test
    public void groupMessagesOpenedOfflineSayTheLoadFailed() throws Exception {
        login(bob, "bob");
        // Stopping the server before the screen is built makes its first load fail.
        server.stop();
        Bundle args = new Bundle();
        args.putInt("from", 1);
        GroupMessageActivity messages = Robolectric.buildActivity(GroupMessageActivity.class,
                new Intent().putExtra("args", args)).setup().get();
        // The toast signals that the failed load has been handled; only then is the screen text
        // checked.
        await(() -> ShadowToast.getLatestToast() != null);
        // The empty-list message must not appear, since no list came back at all; the
        // loading_failed text must appear instead.
        assertFalse(screenText(messages).contains("暂无小组消息"));
        assertTrue(screenText(messages).contains(messages.getString(com.elnoren.mobile.R.string.loading_failed)));
    }

    /** J31: a file picked for a file field of the group market's page (the tab beside 我的小组) reached nothing, the page waiting on. */
    @Test
    public void fileChosenOnTheGroupMarketPageReachesThePage() throws Exception {
        login(ann, "ann");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(server.getBaseUrl() + "/");
        GroupInSupermaketActivity market = Robolectric.buildActivity(GroupInSupermaketActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GroupInSupermaketActivity.class).putExtra("webViewerParams", params)).setup().get();
        // The page's WebView is the first child of the wv_ccs container.
        WebView page = (WebView) ((ViewGroup) market.findViewById(com.elnoren.mobile.R.id.wv_ccs)).getChildAt(0);
        // An array slot, because a lambda cannot assign a local variable; it receives whatever the
        // page's callback is given.
        Uri[][] picked = new Uri[1][];
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> picked[0] = uris, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        // createIntent above returns null, so the ACTION_GET_CONTENT intent checked here comes
        // from the activity itself.
        Intent chooser = shadowOf(market).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Returns the picked URI as an OK result, which must come back through the callback as a
        // one-element array.
        shadowOf(market).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }
}
