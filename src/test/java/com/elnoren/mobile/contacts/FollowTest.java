package com.elnoren.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ui.MyFollowToFansActivity;
import com.elnoren.mobile.contacts.ui.MyFollowToFollowMeActivity;
import com.elnoren.mobile.contacts.ui.PersonAttentionActivity;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.contacts.widget.FriendItemView;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.PhotoUploadTask;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Follows: the person the user follows lists the user among his fans; my follows and fans from the Mine tab; one who follows nobody shows the tip. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    private BackendServer server;
    private String annUid;
    private String bobUid;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        annUid = server.getUser("ann").getString("uid");
        bobUid = server.addUser("bob", "pw", server.getUser("ann").getString("fid"));
        login(annUid);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String uid) throws Exception {
        UserInfo user = new UserInfo();
        user.setId(uid);
        user.setUnitId(server.getUser("ann").getString("fid"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
    }

    private static void follow(String uid) throws Exception {
        ValidateFriendActivity follow = Robolectric.buildActivity(ValidateFriendActivity.class,
                new Intent().putExtra("friendid", uid)).setup().get();
        FriendTest.await(follow::isFinishing);
    }

    /** Taps the row of the main screen's Mine tab and runs the screen it starts. */
    static <T extends Activity> T openFromMineTab(String row, Class<T> screen) {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).findViewWithTag(MainTabActivity.TAB_MINE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView mine = ContactsDirectoryTest.ChatlessFind.listView(
                main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE).getView());
        int position = 0;
        while (!row.equals(mine.getAdapter().getItem(position))) {
            position++;
        }
        mine.performItemClick(mine.getAdapter().getView(position, null, mine), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The person of the list's only row, once the list has one. */
    private static ContactPersonInfo onlyPerson(android.support.v4.app.FragmentActivity activity) throws Exception {
        TextView count = countView(activity);
        FriendTest.await(() -> "人员数量(1)".equals(count.getText().toString()));
        ListView list = personList(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ContactPersonInfo) {
                return (ContactPersonInfo) list.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("no person row");
    }

    /** The follow button of the list's person row. */
    private static TextView followButton(ListView list) {
        return personRow(list).attentionView;
    }

    private static FriendItemView personRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ContactPersonInfo) {
                return (FriendItemView) list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no person row");
    }

    /** Opens the follow list of another user as the profile's JS call does. */
    private PersonAttentionActivity open(String uid, int sex, int type) {
        UserInfo user = new UserInfo();
        user.setId(uid);
        user.setPuid("p" + uid);
        user.setSex(sex);
        Intent intent = new Intent().putExtra("isCurrentUser", false).putExtra("user", user)
                .putExtra("attentionType", type);
        PersonAttentionActivity activity = Robolectric.buildActivity(PersonAttentionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The list's count line (the rows have a tvCount of their own). */
    private static TextView countView(android.support.v4.app.FragmentActivity activity) {
        ViewGroup root = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context).getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.tvCount) {
                return (TextView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no count line");
    }

    /** The person list of a follow page (我的关注, 我的粉丝). */
    private static ListView personList(android.support.v4.app.FragmentActivity page) {
        return page.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context).getView().findViewById(R.id.lvSharedData);
    }

    @Test
    public void followedPersonListsHisFan() throws Exception {
        ValidateFriendActivity follow = Robolectric.buildActivity(ValidateFriendActivity.class,
                new Intent().putExtra("friendid", bobUid)).setup().get();
        FriendTest.await(follow::isFinishing);

        PersonAttentionActivity fans = open(bobUid, 1, PersonAttentionActivity.TYPE_FOLLOWER);
        assertEquals("关注他的人", ((TextView) fans.findViewById(R.id.tvTitle)).getText().toString());
        TextView count = countView(fans);
        FriendTest.await(() -> "人员数量(1)".equals(count.getText().toString()));
        ListView list = fans.findViewById(R.id.lvSharedData);
        ContactPersonInfo fan = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ContactPersonInfo) {
                fan = (ContactPersonInfo) list.getAdapter().getItem(i);
            }
        }
        assertEquals(annUid, fan.getUid());

        PersonAttentionActivity following = open(annUid, 0, PersonAttentionActivity.TYPE_FOLLOWING);
        TextView annCount = countView(following);
        FriendTest.await(() -> "人员数量(1)".equals(annCount.getText().toString()));
    }

    /** J47 from the start: the Mine tab's "我的关注" lists whom the user follows, "我的粉丝" who follows the user. */
    @Test
    public void myFollowsAndFansFromTheMineTab() throws Exception {
        login(bobUid);
        follow(annUid);
        login(annUid);
        follow(bobUid);

        MyFollowToFollowMeActivity follows = openFromMineTab("我的关注", MyFollowToFollowMeActivity.class);
        assertTrue(((android.widget.RadioButton) follows.findViewById(R.id.rb_myradio)).isChecked());
        assertEquals("我关注的", ((android.widget.RadioButton) follows.findViewById(R.id.rb_myradio)).getText().toString());
        assertEquals(bobUid, onlyPerson(follows).getUid());
        // A button that offers 加好友 (no follow state is known here) sends a friend request.
        ListView list = personList(follows);
        TextView button = followButton(list);
        assertEquals(follows.getString(R.string.pcenter_message_addfirend_addFriend), button.getText().toString());
        assertEquals(Color.WHITE, ((GradientDrawable) button.getBackground()).getColor().getDefaultColor()); // the blue 加好友 stands on white
        button.performClick();
        Intent request = shadowOf(follows).getNextStartedActivity();
        assertFalse(request.getBooleanExtra("removeFriend", true));
        // The request's answer brings the list's follow states anew.
        long asked = server.getReceived().stream().filter(r -> r.params.containsKey("uids") || r.params.containsKey("puids")).count();
        shadowOf(follows).receiveResult(request, Activity.RESULT_OK, null);
        FriendTest.await(() -> server.getReceived().stream().filter(r -> r.params.containsKey("uids") || r.params.containsKey("puids")).count() > asked);

        MyFollowToFansActivity fans = openFromMineTab("我的粉丝", MyFollowToFansActivity.class);
        assertTrue(((android.widget.RadioButton) fans.findViewById(R.id.rb_myradiome)).isChecked());
        assertEquals(bobUid, onlyPerson(fans).getUid());
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/contacts/followList")
                && annUid.equals(r.params.get("uid")) && "0".equals(r.params.get("followType"))));
    }

    /** J47: 我的关注 reaches the screen's foot over the tabs under it (it stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void myFollowsReachTheScreensFoot() throws Exception {
        follow(bobUid);
        MyFollowToFollowMeActivity follows = openFromMineTab("我的关注", MyFollowToFollowMeActivity.class);
        onlyPerson(follows);
        assertEquals(640, GroupTestSupport.footOverViewsUnder(personList(follows)));
    }

    /** J47/J48: a friend removed on his card, opened from his picture in 我的关注, is gone from the list on Back. */
    /** J47, J12: a person I follow who chose an avatar on his profile afterwards shows it on his row of 我的关注 (it stayed grey). */
    @Test
    public void followedPersonsAvatarChosenLaterShowsOnHisRow() throws Exception {
        follow(bobUid);
        new PhotoUploadTask(RuntimeEnvironment.getApplication()).execute("p" + bobUid,
                GroupTestSupport.picture(Robolectric.buildActivity(Activity.class).get(), "bob.png").getPath());
        FriendTest.await(() -> !server.getUser("bob").optString("pic").isEmpty());
        MyFollowToFollowMeActivity follows = Robolectric.buildActivity(MyFollowToFollowMeActivity.class, // as the Mine tab opens it
                new Intent().putExtra("isCurrentUser", true)).setup().visible().get();
        ListView list = personList(follows);
        FriendTest.await(() -> {
            ImageView avatar = list.findViewById(R.id.iv_icon);
            return avatar != null && avatar.getDrawable() instanceof BitmapDrawable && Math.round(30f
                    * avatar.getDrawable().getIntrinsicWidth() / avatar.getDrawable().getIntrinsicHeight()) == 40;
        }); // his 40 x 30 picture
    }

    /** J13 from the start: a tap on a person's row in 我的关注 opens his card. */
    @Test
    public void tapOnAFollowedPersonOpensHisCard() throws Exception {
        follow(bobUid);
        MyFollowToFollowMeActivity follows = openFromMineTab("我的关注", MyFollowToFollowMeActivity.class);
        onlyPerson(follows);
        ListView list = personList(follows);
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof ContactPersonInfo)) {
            row++;
        }
        assertFalse(list.getAdapter().getView(row, null, list).hasExplicitFocusable()); // the list takes a tap only on a row with no focusable child
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent card = shadowOf(follows).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.login.ui.LoginInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(bobUid, card.getStringExtra("uid"));
    }

    @Test
    public void friendRemovedOnHisCardLeavesMyFollowsOnBack() throws Exception {
        follow(bobUid);
        MyFollowToFollowMeActivity follows = openFromMineTab("我的关注", MyFollowToFollowMeActivity.class);
        onlyPerson(follows);
        ListView list = personList(follows);
        personRow(list).iconView.performClick();
        Intent card = shadowOf(follows).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.login.ui.LoginInfoActivity.class.getName(), card.getComponent().getClassName());
        ValidateFriendActivity remove = Robolectric.buildActivity(ValidateFriendActivity.class, // the card's 删除好友
                new Intent().putExtra("friendid", bobUid).putExtra("removeFriend", true)).setup().get();
        FriendTest.button(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                remove.getString(R.string.comment_done)).performClick();
        FriendTest.await(remove::isFinishing);
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(follows); // the card shown over the list, then Back
        instrumentation.callActivityOnResume(follows);
        shadowOf(Looper.getMainLooper()).idle();
        View empty = follows.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context).getView()
                .findViewById(R.id.vg_no_list_tip);
        FriendTest.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, countView(follows).getVisibility());
    }

    /** J47/J48: my follows, back from a card while the network is lost, still list the person followed. */
    @Test
    public void myFollowsStayListedWhenTheirReloadFails() throws Exception {
        follow(bobUid);
        MyFollowToFollowMeActivity follows = openFromMineTab("我的关注", MyFollowToFollowMeActivity.class);
        onlyPerson(follows);
        server.stop();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(follows); // a card shown over the list, then Back
        instrumentation.callActivityOnResume(follows);
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment list = follows.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context);
        FriendTest.await(() -> !list.getLoaderManager().hasRunningLoaders());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob", personRow(personList(follows)).nameView.getText().toString());
    }

    /** J47/J48: 我的关注 that said it follows no one does not say so again while it loads on the way back from a card. */
    @Test
    public void myFollowsSayNoneOnlyOnceReloaded() throws Exception {
        MyFollowToFollowMeActivity follows = openFromMineTab("我的关注", MyFollowToFollowMeActivity.class);
        View tip = follows.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context).getView()
                .findViewById(R.id.vg_no_list_tip);
        FriendTest.await(tip::isShown);
        follow(bobUid); // from a card opened elsewhere
        java.util.concurrent.CountDownLatch held = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/contacts/followList");
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(follows);
        instrumentation.callActivityOnResume(follows);
        shadowOf(Looper.getMainLooper()).idle();
        boolean tipWhileLoading = tip.isShown();
        held.countDown();
        assertEquals(bobUid, onlyPerson(follows).getUid());
        assertFalse(tipWhileLoading);
        assertFalse(tip.isShown());
    }

    /** J47: another person's fans, opened from a web page, back from a card while the network is lost, are still listed. */
    @Test
    public void fansOfAnotherStayListedWhenTheirReloadFails() throws Exception {
        follow(bobUid);
        PersonAttentionActivity fans = open(bobUid, 1, PersonAttentionActivity.TYPE_FOLLOWER);
        assertEquals(annUid, onlyPerson(fans).getUid());
        server.stop();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(fans); // a card shown over the list, then Back
        instrumentation.callActivityOnResume(fans);
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment list = fans.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context);
        FriendTest.await(() -> !list.getLoaderManager().hasRunningLoaders());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(annUid, onlyPerson(fans).getUid());
    }

    /** J47: another person's fans that were none, back from a card where he was followed, count the fan (人员数量 stayed hidden). */
    @Test
    public void fansOfAnotherCountTheFirstFanOnTheirReload() throws Exception {
        PersonAttentionActivity fans = open(bobUid, 1, PersonAttentionActivity.TYPE_FOLLOWER);
        View tip = fans.findViewById(R.id.vg_no_list_tip);
        FriendTest.await(tip::isShown);
        follow(bobUid); // from his card
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(fans); // the card shown over the list, then Back
        instrumentation.callActivityOnResume(fans);
        assertEquals(annUid, onlyPerson(fans).getUid());
        assertTrue(countView(fans).isShown());
    }

    /** Thirty persons followed by the user of uid, past a follow list's first page of 20. */
    private void addThirtyFollows(String uid) throws Exception {
        String fid = server.getUser("ann").getString("fid");
        for (int i = 0; i < 30; i++) {
            String friend = server.addUser("reader" + i, "pw", fid);
            new java.net.URL(server.getBaseUrl() + "/apis/contacts/addFriend?uid=" + uid + "&friendId=" + friend).openStream().close();
        }
    }

    /** A follow list of 30 scrolled to a person of its second page: back from his card, it stands there again. */
    private void staysOnTheSecondPageBackFromACard(android.support.v4.app.FragmentActivity follows) throws Exception {
        TextView count = countView(follows);
        FriendTest.await(() -> "人员数量(30)".equals(count.getText().toString()));
        ListView list = personList(follows);
        list.setSelection(20); // scrolled down to the first page's end, which loads the second
        FriendTest.await(() -> list.getAdapter().getCount() > 30);
        list.setSelection(20); // a person of the second page at the top
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getFirstVisiblePosition());
        long asked = server.getReceived().stream().filter(r -> r.path.equals("/apis/contacts/followList")).count();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(follows); // his card shown over the list, then Back
        instrumentation.callActivityOnResume(follows);
        android.support.v4.app.Fragment page = follows.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context);
        FriendTest.await(() -> server.getReceived().stream().filter(r -> r.path.equals("/apis/contacts/followList")).count() >= asked + 2
                && !page.getLoaderManager().hasRunningLoaders() && list.getAdapter().getCount() > 30); // the rows stay while both pages load again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getFirstVisiblePosition());
    }

    /** J47: back from a card opened from far down 我的关注 (its second page), the list stands where it was (it went back to its top, then to the first page's end). */
    @Test
    public void myFollowsStayAtTheirPlaceBackFromACard() throws Exception {
        addThirtyFollows(annUid); // followed from her other phone, so this one stores none of them
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger's phone
        try {
            MyFollowToFollowMeActivity follows = openFromMineTab("我的关注", MyFollowToFollowMeActivity.class);
            staysOnTheSecondPageBackFromACard(follows);
        } finally {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        }
    }

    /** J47: back from a card opened from the second page of someone else's follow list, the list stands where it was. */
    @Test
    public void othersFollowsStayAtTheirPlaceBackFromACard() throws Exception {
        addThirtyFollows(bobUid);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger's phone
        try {
            PersonAttentionActivity follows = open(bobUid, 1, PersonAttentionActivity.TYPE_FOLLOWING);
            staysOnTheSecondPageBackFromACard(follows);
        } finally {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        }
    }

    /** J47/J48: a followed person's row offers its follow button in words (it read "Pcenter message addfirend add friend"). */
    @Test
    public void followButtonSaysAddAsFriend() throws Exception {
        follow(bobUid);
        MyFollowToFollowMeActivity follows = openFromMineTab("我的关注", MyFollowToFollowMeActivity.class);
        onlyPerson(follows);
        ListView list = personList(follows);
        assertEquals("加为好友", followButton(list).getText().toString());
    }

    @Test
    public void failedLoadDoesNotSayNobodyIsFollowed() throws Exception {
        server.stop();
        MyFollowToFollowMeActivity follows = openFromMineTab("我的关注", MyFollowToFollowMeActivity.class);
        FriendTest.await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        View empty = follows.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context).getView()
                .findViewById(R.id.vg_no_list_tip);
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** J47: someone's follow list (from his profile) that failed to load said 他还没有关注任何人哦 under the toast 加载失败. */
    @Test
    public void othersFailedFollowListDoesNotSayHeFollowsNobody() throws Exception {
        server.stop();
        PersonAttentionActivity following = open(bobUid, 1, PersonAttentionActivity.TYPE_FOLLOWING);
        FriendTest.await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, following.findViewById(R.id.vg_no_list_tip).getVisibility());
    }

    /** J47 (J84): a web page's CLIENT_OPEN_ABOUTUSER_FOCUSON, which names no sex, titled bob's fans 关注她的人 (sex read as 0, female). */
    @Test
    public void fansOpenedFromAWebPageNameNoSex() throws Exception {
        com.elnoren.mobile.webapp.WebViewerParams params = new com.elnoren.mobile.webapp.WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(server.getBaseUrl() + "/webapp/portal.html");
        Activity viewer = Robolectric.buildActivity(com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class,
                new Intent().putExtra("webViewerParams", params)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) viewer.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((com.elnoren.mobile.webapp.ui.WebAppViewerFragment.JsInterfaceBridge) shadowOf(page).getJavascriptInterface(
                com.elnoren.mobile.webapp.ui.WebAppViewerFragment.JS_INTERFACE_NAME)).postNotification(
                "CLIENT_OPEN_ABOUTUSER_FOCUSON", "{\"uid\":\"" + bobUid + "\",\"puid\":\"p" + bobUid + "\",\"name\":\"bob\"}");
        shadowOf(Looper.getMainLooper()).idle();
        PersonAttentionActivity fans = Robolectric.buildActivity(PersonAttentionActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        View empty = fans.findViewById(R.id.vg_no_list_tip);
        FriendTest.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("关注ta的人", ((TextView) fans.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void nobodyFollowedShowsTheTip() throws Exception {
        PersonAttentionActivity following = open(bobUid, 1, PersonAttentionActivity.TYPE_FOLLOWING);
        View empty = following.findViewById(R.id.vg_no_list_tip);
        FriendTest.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(1, server.getReceived().stream().filter(r -> r.path.equals("/apis/contacts/followList")
                && bobUid.equals(r.params.get("uid")) && "1".equals(r.params.get("followType"))).count());
    }

    /** The follow page of the intent, its list of 30 scrolled to its second page, then the phone turned: both pages stay listed. */
    private <T extends android.support.v4.app.FragmentActivity> void secondPageStaysListedAfterATurn(Class<T> screen, Intent intent) throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger's phone
        try {
            org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
            TextView count = countView(controller.get());
            FriendTest.await(() -> "人员数量(30)".equals(count.getText().toString()));
            ListView list = personList(controller.get());
            int firstPage = list.getAdapter().getCount();
            list.setSelection(20); // scrolled down to the first page's end, which loads the second
            FriendTest.await(() -> list.getAdapter().getCount() > firstPage);
            int bothPages = list.getAdapter().getCount();
            android.content.res.Configuration turned = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
            turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            T shown = controller.configurationChange(turned).get();
            FriendTest.await(() -> personList(shown).getAdapter() != null && personList(shown).getAdapter().getCount() >= firstPage
                    && !shown.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context).getLoaderManager().hasRunningLoaders());
            assertEquals(bothPages, personList(shown).getAdapter().getCount());
        } finally {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        }
    }

    /** J47: 我的关注 turned after its second page had come showed only the first page again, from the top. */
    @Test
    public void myFollowsOfTheSecondPageStayListedAfterATurn() throws Exception {
        addThirtyFollows(annUid);
        secondPageStaysListedAfterATurn(MyFollowToFollowMeActivity.class, openFromMineTab("我的关注", MyFollowToFollowMeActivity.class).getIntent());
    }

    /** J47: 我的粉丝 turned after its second page had come showed only the first page again, from the top. */
    @Test
    public void myFansOfTheSecondPageStayListedAfterATurn() throws Exception {
        String fid = server.getUser("ann").getString("fid");
        for (int i = 0; i < 30; i++) {
            String fan = server.addUser("reader" + i, "pw", fid);
            new java.net.URL(server.getBaseUrl() + "/apis/contacts/addFriend?uid=" + fan + "&friendId=" + annUid).openStream().close();
        }
        secondPageStaysListedAfterATurn(MyFollowToFansActivity.class, openFromMineTab("我的粉丝", MyFollowToFansActivity.class).getIntent());
    }

    /** J47: someone else's follow list (his page's 关注) turned after its second page had come showed only the first page again. */
    @Test
    public void othersFollowsOfTheSecondPageStayListedAfterATurn() throws Exception {
        addThirtyFollows(bobUid);
        secondPageStaysListedAfterATurn(PersonAttentionActivity.class, open(bobUid, 1, PersonAttentionActivity.TYPE_FOLLOWING).getIntent());
    }

    /** J47: someone's follow list (his profile's 关注) shows a wait sign until the server answers (it was blank). */
    @Test
    public void othersFollowsShowAWaitSignUntilTheyCome() throws Exception {
        java.util.concurrent.CountDownLatch held = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/contacts/followList");
        PersonAttentionActivity following = open(bobUid, 1, PersonAttentionActivity.TYPE_FOLLOWING);
        View waiting = following.getSupportFragmentManager().findFragmentById(R.id.fl_frame_context).getView().findViewById(R.id.viewLoading);
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        held.countDown();
        FriendTest.await(() -> waiting.getVisibility() == View.GONE);
    }
}
