/*
 * Drives a chat's details screen under Robolectric against a stub backend and the IM client. Most
 * tests open a chat, tap its title bar's right button and build the details from the intent that
 * tap started. They then work the member list, the footer buttons and the confirmation dialogs
 * through helpers that find cells and buttons by their text, so the tests rest on label text
 * rather than view ids. signIn switches both the login session and the IM account. openDetail
 * keeps the chat and the details' intent in fields, so a test can hand the details' result back to
 * the chat. Some tests hold server answers or AsyncTask work on a latch, so that taps and screen
 * turns can happen while that work waits.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationPersonDetailActivity;
import com.elnoren.mobile.chat.ui.GroupNameEditActivity;
import com.elnoren.mobile.chat.ui.GroupSettingFragment;
import com.elnoren.mobile.chat.widget.GroupInfoHeaderView;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.contacts.dao.PersonInGroupDao;
import com.elnoren.mobile.contacts.ui.SelPersonActivity;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginParser;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/** Chat details: a group chat made from a one-to-one chat's details; leaving and dissolving a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatDetailTest {
    /**
     * The stub backend for one test: started in setUp, stopped in tearDown, and read by tests for
     * users' records and for its base URL.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The stub starts with an account for ann, whose record the tests read for its "fid" when
        // they add colleagues such as Bob and Cat under it.
        server = BackendServer.start("ann", "secret", "Unit");
        // Points the app's API base at this test's stub server; it is set before startApp, so the
        // app started next already sees it.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // The app starts with ann signed in, so a group created before any signIn call is created
        // by ann, who is then its owner.
        ChattingTest.startApp("ann");
        // Each test starts with no stored group members.
        PersonInGroupDao.getInstance(RuntimeEnvironment.getApplication()).deleteAllPersons();
        // Runs after startApp, so the colleagues go into the store of the account that is signed
        // in.
        storeColleagues();
    }

    /** The colleagues the signed-in user's contacts sync would store (another account signed in takes its own). */
    private static void storeColleagues() {
        // Bob and Cat are stored under the uids "bob" and "cat", the same ids the tests pass as
        // members to createGroup.
        for (String name : new String[]{"Bob", "Cat"}) {
            ContactPersonInfo friend = new ContactPersonInfo();
            friend.setUid(name.toLowerCase());
            friend.setName(name);
            ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).insertPerson(friend);
        }
    }

    @After
    public void tearDown() {
        // The app stops before the server, so the app makes no calls to a server that has already
        // stopped.
        ChattingTest.stopApp();
        server.stop();
    }

    /**
     * Switches both the app's login session (a user with only an id, and null unit info) and the
     * IM account. The details opened next then treat this user as a member, or as the owner for
     * ann, who created the groups.
     */
    private static void signIn(String uid) {
        UserInfo user = new UserInfo();
        user.setId(uid);
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        ChattingTest.signIn(uid);
        // Stored again after each switch, because the store read after a switch is the new
        // account's store.
        storeColleagues();
    }

    /**
     * The chat opened last by openDetail or by groupLeftWhileThePhoneTurnsClosesTheDetails;
     * memberLeavesAndOwnerDissolvesTheGroup hands the details' result to it.
     */
    private ChattingActivity chat;
    /**
     * The intent that started the details, kept so a result can be delivered to the chat as the
     * answer to that very request.
     */
    private Intent detailIntent;

    /** Opens the chat and its details through the title bar's right button. */
    private ConversationPersonDetailActivity openDetail(Intent chatIntent) {
        chat = Robolectric.buildActivity(ChattingActivity.class, chatIntent).setup().get();
        // Runs the work the chat posted while starting, so its title bar is ready before the right
        // button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.btnRight).performClick();
        // The details are built by hand from this intent, because Robolectric records a started
        // activity but does not launch it.
        detailIntent = shadowOf(chat).getNextStartedActivity();
        ConversationPersonDetailActivity detail =
                Robolectric.buildActivity(ConversationPersonDetailActivity.class, detailIntent).setup().get();
        // Lets the details finish the work they post on start, such as filling the member list,
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** A chat's details show their title above the members, not under them. */
    @Test
    public void detailsTitleStandsAboveTheMembers() throws Exception {
        // addUser files Bob under ann's fid and returns his id, which serves as the IM username of
        // a one-to-one chat.
        String bob = server.addUser("Bob", "pw", server.getUser("ann").getString("fid"));
        // An "imUsername" extra opens a one-to-one chat; the group tests use an "imGroupName"
        // extra carrying the group's id.
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imUsername", bob));
        int[] title = new int[2];
        int[] list = new int[2];
        // Index 1 of each array is the y coordinate in the window, so the assertion below compares
        // only top edges.
        detail.findViewById(R.id.tvTitle).getLocationInWindow(title);
        detail.findViewById(R.id.lvGroupUser).getLocationInWindow(list);
        assertTrue(title[1] < list[1]);
    }

    /** J41: a chat's details reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void detailsReachTheScreensFoot() throws Exception {
        String bob = server.addUser("Bob", "pw", server.getUser("ann").getString("fid"));
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imUsername", bob));
        // The loading view may still be shown under the list, so its height counts toward the foot
        // when it is shown.
        View list = detail.findViewById(R.id.lvGroupUser), loading = detail.findViewById(R.id.viewLoading);
        View screen = detail.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        // The list's bottom, plus the loading view when shown, must equal the content's bottom.
        // For example, content at y 0 and 592 px high needs a list at y 100 that is 492 px high,
        // or 442 px with a 50 px loading view shown.
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight() + (loading.isShown() ? loading.getHeight() : 0));
    }

    /**
     * Finds a member cell by its label. Each row is built fresh by getView with no view to reuse,
     * and only the row's direct children are searched.
     */
    private static View cellWithText(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
                    View cell = ((ViewGroup) row).getChildAt(j);
                    // A cell is a visible group of exactly two views whose second view is a
                    // TextView with exactly this text. An empty text therefore matches the cell
                    // with no label, which the tests tap to add members.
                    if (cell instanceof ViewGroup && ((ViewGroup) cell).getChildCount() == 2
                            && ((ViewGroup) cell).getChildAt(1) instanceof TextView && cell.getVisibility() == View.VISIBLE
                            && text.equals(((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString())) {
                        return cell;
                    }
                }
            }
        }
        // This throws rather than returning null, so await lambdas catch the error to wait until a
        // cell appears or goes away.
        throw new AssertionError("no cell " + text);
    }

    /**
     * Depth-first search that checks the root before its children and returns the first Button
     * whose text equals exactly; it returns null when none does. ConversationFolderTest uses it
     * too.
     */
    static Button buttonWithText(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = buttonWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A button of the member list's footer. */
    static Button footerButton(Activity detail, String text) {
        ListView list = detail.findViewById(R.id.lvGroupUser);
        // Rows are walked from the last one back, so a button in the footer is found without
        // scanning the member rows first.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            Button button = buttonWithText(list.getAdapter().getView(i, null, list), text);
            if (button != null) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void groupChatIsMadeFromAOneToOneChat() throws Exception {
        String fid = server.getUser("ann").getString("fid");
        String bob = server.addUser("Bob", "pw", fid), cat = server.addUser("Cat", "pw", fid);
        // The friendships are made through the server's URL, so the picker has to ask the server
        // for them.
        for (String friend : new String[]{bob, cat}) { // made friends on another phone: none kept on this one
            // The server's reply is not read; only the friendship it records matters here.
            read(server.getBaseUrl() + "/apis/contacts/addFriend?uid=ann&friendId=" + friend);
        }
        // The partner is stored under his server id with the name Bob, a name the group's name
        // below is built from.
        ContactPersonInfo partner = new ContactPersonInfo();
        partner.setUid(bob);
        partner.setName("Bob");
        ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).insertPerson(partner);
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imUsername", bob));
        ListView members = detail.findViewById(R.id.lvGroupUser);
        // The unlabeled cell is the one that adds members; tapping it starts the friend picker.
        cellWithText(members, "").performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(SelPersonActivity.class.getName(), pick.getComponent().getClassName());

        SelPersonActivity select = Robolectric.buildActivity(SelPersonActivity.class, pick).setup().get();
        ListView friends = select.findViewById(R.id.lv_myfriends);
        // ann has two friends, Bob and Cat; the picker leaves out the chat's partner Bob, so one
        // friend is left.
        ChattingTest.await(() -> friends.getCount() == 1); // the friends, asked of the server, less the partner
        assertEquals("Cat", friends.getItemAtPosition(0));
        // With nothing checked, 确定 only shows the toast asserted below and does not close the
        // picker.
        select.findViewById(R.id.btnRight).performClick();
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

        friends.setItemChecked(0, true);
        select.findViewById(R.id.btnRight).performClick();
        ChattingTest.await(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // get(0) is the group just made; no other group exists in this test.
        EMGroup group = EMClient.getInstance().groupManager().getAllGroups().get(0);
        assertEquals("Bob、Cat", group.getGroupName());
        // The owner comes first, then the partner, then the picked friend.
        assertEquals(Arrays.asList("ann", bob, cat), group.getMembers());
    }

    @Test
    public void noFriendLeftToAddSaysSo() throws Exception {
        String bob = server.addUser("Bob", "pw", server.getUser("ann").getString("fid"));
        // Bob is both the partner and ann's only friend, so the picker has no one to offer.
        read(server.getBaseUrl() + "/apis/contacts/addFriend?uid=ann&friendId=" + bob); // the partner, the only friend
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imUsername", bob));
        cellWithText((ListView) detail.findViewById(R.id.lvGroupUser), "").performClick();
        SelPersonActivity select = Robolectric.buildActivity(SelPersonActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        View tip = select.findViewById(R.id.vg_no_list_tip);
        // The tip appears only once the friends have been fetched, so this waits for that fetch.
        ChattingTest.await(tip::isShown);
        assertEquals("没有数据", ((TextView) tip.findViewById(R.id.tv_no_data_tip)).getText().toString());
    }

    /** J41: the friend picker of a chat's details lists the friends down to the screen's foot (they stood in a 200 dp strip, blank under it). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void friendPickerListReachesTheScreensFoot() throws Exception {
        String fid = server.getUser("ann").getString("fid");
        String bob = server.addUser("Bob", "pw", fid), cat = server.addUser("Cat", "pw", fid);
        // Only Cat is a friend, and she is not the partner, so the list holds exactly one row.
        read(server.getBaseUrl() + "/apis/contacts/addFriend?uid=ann&friendId=" + cat);
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imUsername", bob));
        cellWithText((ListView) detail.findViewById(R.id.lvGroupUser), "").performClick();
        SelPersonActivity select = Robolectric.buildActivity(SelPersonActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = select.findViewById(R.id.lv_myfriends);
        ChattingTest.await(() -> list.getCount() == 1);
        GroupTestSupport.assertReachesTheScreensFoot(list);
    }

    /** The friend picker of a chat's details shows its title 选择联系人 above the friends, not under them. */
    @Test
    public void friendPickerTitleStandsAboveTheFriends() throws Exception {
        String bob = server.addUser("Bob", "pw", server.getUser("ann").getString("fid"));
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imUsername", bob));
        cellWithText((ListView) detail.findViewById(R.id.lvGroupUser), "").performClick();
        SelPersonActivity select = Robolectric.buildActivity(SelPersonActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The no-data tip is waited for so the picker has finished loading before positions are
        // read.
        ChattingTest.await(select.findViewById(R.id.vg_no_list_tip)::isShown);
        int[] title = new int[2];
        int[] list = new int[2];
        select.findViewById(R.id.tvTitle).getLocationInWindow(title);
        select.findViewById(R.id.lv_myfriends).getLocationInWindow(list);
        assertTrue(title[1] < list[1]);
    }

    /** J41: the friend picker of a chat's details waits for the friends before it says it has none. */
    @Test
    public void friendPickerSaysNoDataOnlyOnceTheFriendsAreIn() throws Exception {
        String bob = server.addUser("Bob", "pw", server.getUser("ann").getString("fid"));
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imUsername", bob));
        cellWithText((ListView) detail.findViewById(R.id.lvGroupUser), "").performClick();
        // The hold is set before the picker is built, so the picker's first request for friends
        // already waits on the latch.
        java.util.concurrent.CountDownLatch held = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/contacts/friends");
        SelPersonActivity select = Robolectric.buildActivity(SelPersonActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        View tip = select.findViewById(R.id.vg_no_list_tip);
        // While the answer is held, the progress bar shows and the no-data tip stays hidden.
        assertTrue(select.findViewById(R.id.pbWait).isShown());
        assertEquals(false, tip.isShown());
        // Letting the answer go must swap the progress bar for the tip, since the list is still
        // empty.
        held.countDown();
        ChattingTest.await(tip::isShown);
        assertEquals(false, select.findViewById(R.id.pbWait).isShown());
    }

    /** The server's answer to a request sent as another client would send it. */
    private static String read(String url) throws Exception {
        // A plain GET to the stub server, as another client would send it, with the reply read
        // whole as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** J41: 解散群聊 confirmed again while the group is being dissolved (a slow IM server) closes the details with no 操作失败！. */
    @Test
    public void groupDissolvedAgainWhileItIsDissolvedSaysNoFailure() throws Exception {
        EMGroupManager manager = EMClient.getInstance().groupManager();
        EMGroup group = manager.createGroup("Reading club", "", new String[]{"bob", "cat"}, "", new EMGroupManager.EMGroupOptions());
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        synchronized (manager) { // the IM server answers once both are confirmed
            // Two rounds of tap and confirm, both done while the test holds the group manager's
            // monitor.
            for (int i = 0; i < 2; i++) {
                footerButton(detail, "解散群聊").performClick();
                buttonWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
            }
        }
        ChattingTest.await(detail::isFinishing);
        // Real time passes so an answer on another thread can arrive; the idle that follows then
        // shows any toast that answer posted.
        Thread.sleep(500); // a second dissolve, had it been sent, is answered meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        // No toast at all may appear, so a failure message would fail the test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberLeavesAndOwnerDissolvesTheGroup() throws Exception {
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Reading club", "", new String[]{"bob", "cat"},
                "", new EMGroupManager.EMGroupOptions());

        // Bob, a plain member, does the leaving; ann owns the group.
        signIn("bob");
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        footerButton(detail, "退出群聊").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        buttonWithText(dialog.getWindow().getDecorView(), "确定").performClick();
        ChattingTest.await(detail::isFinishing);
        // The details finish with result code 2. Delivering that code to the chat as the answer to
        // detailIntent makes the chat finish too.
        assertEquals(2, shadowOf(detail).getResultCode());
        shadowOf(chat).receiveResult(detailIntent, 2, null);
        assertTrue(chat.isFinishing());
        // The group now holds only ann and cat, and Bob's client lists no groups.
        assertEquals(Arrays.asList("ann", "cat"), group.getMembers());
        assertTrue(EMClient.getInstance().groupManager().getAllGroups().isEmpty());

        signIn("ann");
        detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        footerButton(detail, "解散群聊").performClick();
        buttonWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // detail is assigned twice in this method, so this effectively final copy is the one the
        // lambda captures.
        ConversationPersonDetailActivity owners = detail;
        ChattingTest.await(owners::isFinishing);
        assertTrue(EMClient.getInstance().groupManager().getAllGroups().isEmpty());
    }

    /** J41: a member's tap on the group's name opens no name editor, whose 确定 the IM server refuses to all but the owner. */
    @Test
    public void memberTappingTheGroupNameIsOfferedNoRename() throws Exception {
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Reading club", "", new String[]{"bob", "cat"},
                "", new EMGroupManager.EMGroupOptions());
        signIn("bob");
        // Bob is a member only, so tapping the name must start no activity at all.
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        tapGroupName(detail);
        assertNull(shadowOf(detail).getNextStartedActivity());

        signIn("ann");
        // ann created the group, so the same tap opens the name editor.
        detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        tapGroupName(detail);
        assertEquals(GroupNameEditActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** J41: a new name typed in the group chat's name editor went back to the old name when the phone was turned. */
    @Test
    public void typedGroupNameOutlivesATurn() throws Exception {
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Reading club", "", new String[]{"bob"},
                "", new EMGroupManager.EMGroupOptions());
        signIn("ann");
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        tapGroupName(detail);
        org.robolectric.android.controller.ActivityController<GroupNameEditActivity> editor = Robolectric.buildActivity(
                GroupNameEditActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        // The first EditText in the editor's window is the name field, filled with the group's
        // current name.
        android.widget.EditText name = ChattingTest.find(editor.get().getWindow().getDecorView(), android.widget.EditText.class);
        assertEquals("Reading club", name.getText().toString());
        name.setText("Book club");
        // recreate destroys the editor and builds it again, as a screen turn does; the typed text
        // must survive it.
        GroupNameEditActivity turned = editor.recreate().get();
        assertEquals("Book club", ChattingTest.find(turned.getWindow().getDecorView(), android.widget.EditText.class).getText().toString());
    }

    /** J41: a member who is not the owner finds 群设置, whose 消息免打扰 silences the group for him alone. */
    @Test
    public void memberOpensTheGroupSettingsToMuteTheGroup() throws Exception {
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Reading club", "", new String[]{"bob", "cat"},
                "", new EMGroupManager.EMGroupOptions());
        signIn("bob");
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        ArrayList<View> settings = new ArrayList<View>();
        // findViewsWithText matches views whose text contains the label, ignoring case; exactly
        // one must show for a member.
        detail.getWindow().getDecorView().findViewsWithText(settings, "群设置", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, settings.size()); // shown
        settings.get(0).performClick();
        // The settings open in a container activity whose "fragment" extra names the fragment to
        // show.
        assertEquals(GroupSettingFragment.class.getName(), shadowOf(detail).getNextStartedActivity().getStringExtra("fragment"));
    }

    /**
     * Taps the group's name in the header. Views found by the text "Reading club" are filtered to
     * the one whose parent is the header view, so other views with the same text are skipped.
     * get() throws if none is found.
     */
    private static void tapGroupName(Activity detail) {
        ArrayList<View> name = new ArrayList<View>();
        detail.getWindow().getDecorView().findViewsWithText(name, "Reading club", View.FIND_VIEWS_WITH_TEXT);
        name.stream().filter(v -> v.getParent() instanceof GroupInfoHeaderView).findFirst().get().performClick();
    }

    /** J41, J6: a group chat its owner dissolved leaves none of its unread messages counted on another member's Message tab. */
    @Test
    public void dissolvedGroupLeavesNoUnreadCountOnAMembersMessageTab() throws Exception {
        // Bob's message arrives while cat is still a member, so her client would count it as
        // unread.
        EMGroup group = bobSaysSeeYouAtEightIn("Reading club");
        signIn("ann");
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        footerButton(detail, "解散群聊").performClick();
        buttonWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        ChattingTest.await(detail::isFinishing);

        // The group is checked on cat's tab, a member other than the owner who dissolved it.
        assertNoUnreadBadgeFor("cat");
    }

    /** J41, J6: a member the owner removed from a group chat has none of its unread messages counted on his Message tab. */
    @Test
    public void removedMemberHasNoUnreadCountOfTheGroupOnHisMessageTab() throws Exception {
        EMGroup group = bobSaysSeeYouAtEightIn("Reading club");
        signIn("ann");
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        ArrayList<View> label = new ArrayList<View>();
        // The parent of the "群成员" label is the row that switches the list to all members.
        detail.getWindow().getDecorView().findViewsWithText(label, "群成员", View.FIND_VIEWS_WITH_TEXT);
        ((View) label.get(0).getParent()).performClick(); // all members: the owner's mode for removing
        ListView members = detail.findViewById(R.id.lvGroupUser);
        // In that mode, tapping a member asks for confirmation before removing them.
        cellWithText(members, "Cat").performClick();
        buttonWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // Waits until the cell lookup throws, that is, until Cat's cell has left the list.
        ChattingTest.await(() -> { try { cellWithText(members, "Cat"); return false; } catch (AssertionError gone) { return true; } });
        assertNoUnreadBadgeFor("cat");
    }

    /** J41, J6: a group chat its owner muted (群设置 → 消息免打扰) counts none of its new messages on his Message tab. */
    @Test
    public void mutedGroupCountsNoUnreadMessagesOnTheMessageTab() throws Exception {
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Reading club", "", new String[]{"bob", "cat"},
                "", new EMGroupManager.EMGroupOptions());
        // This runs as ann, signed in since setUp, who owns the group.
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        ListView members = detail.findViewById(R.id.lvGroupUser);
        ((com.elnoren.mobile.chat.widget.GroupInfoHeaderView) members.getAdapter().getView(0, null, members)).settingView.performClick();
        // The settings button starts a container activity, built here from the recorded intent.
        Activity settings = Robolectric.buildActivity(com.elnoren.core.FragmentContainerActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The first Switch in the settings content is the one tapped.
        ChattingTest.find(settings.findViewById(android.R.id.content), android.widget.Switch.class).performClick(); // 消息免打扰
        // The message is sent after muting, so ann's tab must not count it.
        bobSaysSeeYouAtEightIn(group);
        assertNoUnreadBadgeFor("ann");
    }

    /** A group chat of ann's with bob and cat, where bob has said "see you at eight". */
    private static EMGroup bobSaysSeeYouAtEightIn(String name) throws Exception {
        // Creates the group as whoever is signed in; in these tests that is ann.
        return bobSaysSeeYouAtEightIn(EMClient.getInstance().groupManager().createGroup(name, "", new String[]{"bob", "cat"},
                "", new EMGroupManager.EMGroupOptions()));
    }

    private static EMGroup bobSaysSeeYouAtEightIn(EMGroup group) throws Exception {
        // Bob stays signed in when this returns, so each caller signs in the user it checks next.
        signIn("bob");
        new com.elnoren.mobile.chat.manager.ChatMessageSender(RuntimeEnvironment.getApplication())
                .sendText(group.getGroupId(), true, "see you at eight");
        // Waits until the group conversation's last text is Bob's message, so the message has been
        // stored before anyone else signs in.
        ChattingTest.await(() -> "see you at eight".equals(ChattingTest.lastText(group.getGroupId())));
        return group;
    }

    /** Signed in as the user, the main screen's Message tab shows no unread count. */
    private static void assertNoUnreadBadgeFor(String uid) {
        // The user is signed in first, so the tab counts only that user's conversations.
        signIn(uid);
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.main.ui.MainTabActivity> main =
                Robolectric.buildActivity(com.elnoren.mobile.main.ui.MainTabActivity.class,
                        new Intent().putExtra("tabTag", com.elnoren.mobile.main.ui.MainTabActivity.TAB_MESSAGE)).setup();
        // The Message tab's view carries the tab's tag, and the unread badge is found inside it.
        TextView badge = main.get().getWindow().getDecorView().findViewWithTag(com.elnoren.mobile.main.ui.MainTabActivity.TAB_MESSAGE)
                .findViewById(R.id.tv_unread_count);
        assertEquals(View.GONE, badge.getVisibility());
        // The main screen is destroyed so it does not outlive this check.
        main.destroy();
    }

    /** J41: a member's tap on another member asks to add them as a friend; in all-members mode the owner's tap removes them. */
    @Test
    public void memberCellAddsAFriendOrTheOwnerRemovesTheMember() throws Exception {
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Reading club", "", new String[]{"bob", "cat"},
                "", new EMGroupManager.EMGroupOptions());
        signIn("cat");
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        // Cat is a plain member, so tapping Bob starts the screen that asks to add him as a
        // friend.
        cellWithText((ListView) detail.findViewById(R.id.lvGroupUser), "Bob").performClick();
        assertEquals(ValidateFriendActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        signIn("ann");
        detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        ArrayList<View> label = new ArrayList<View>();
        detail.getWindow().getDecorView().findViewsWithText(label, "群成员", View.FIND_VIEWS_WITH_TEXT);
        ((View) label.get(0).getParent()).performClick(); // all members: the owner's mode for removing
        ListView members = detail.findViewById(R.id.lvGroupUser);
        cellWithText(members, "Bob").performClick();
        // The removal happens only once this dialog is confirmed.
        buttonWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick(); // once confirmed
        ChattingTest.await(() -> { try { cellWithText(members, "Bob"); return false; } catch (AssertionError gone) { return true; } });
        assertEquals(Arrays.asList("ann", "cat"), group.getMembers());
    }

    /** J41, J12: my avatar, changed on my profile after I had opened my group chat's details, shows on my cell there. */
    @Test
    public void myAvatarChangedOnMyProfileShowsOnMyCellInTheGroupDetails() throws Exception {
        // Signs in through the stub's login URL, so the session holds the user and unit as a real
        // login would.
        LoginResult login = new LoginParser().parseLoginResponse(ApiUrls.getLoginUrl("ann", "secret", 1));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(login.getUserInfo(), login.getUnitInfo());
        ChattingTest.signIn(login.getUserInfo().getId()); // the IM account of her uid, as the app's own sign-in has it
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Reading club", "", new String[]{"bob", "cat"},
                "", new EMGroupManager.EMGroupOptions());
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        // Her cell carries her name only after her person record has been fetched and stored, so
        // the lookup is retried until it stops throwing.
        ChattingTest.await(() -> { // her cell by her name, once her person is fetched and kept
            try { cellWithText((ListView) detail.findViewById(R.id.lvGroupUser), "ann"); return true; } catch (AssertionError notYet) { return false; } });
        // Both screens close before the profile opens, so the details opened later are new ones.
        chat.finish();
        detail.finish();

        PersonProfileActivity profile = Robolectric.buildActivity(PersonProfileActivity.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.container)).getChildAt(0);
        // The eighth child of the profile form opens the avatar options.
        form.getChildAt(8).performClick(); // 头像: its options, 从相册选择
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSelectImage).performClick();
        // The picker's result is sent straight back, carrying the path of a test picture as the
        // cut image.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("cutImagePath", GroupTestSupport.picture(profile, "ann.png").getPath()));
        // The form's seventh child shows "头像已更新" once the upload is done.
        ChattingTest.await(() -> "头像已更新".equals(((TextView) form.getChildAt(7)).getText().toString()));

        ConversationPersonDetailActivity again = openDetail(new Intent().putExtra("imGroupName", group.getGroupId()));
        ListView members = again.findViewById(R.id.lvGroupUser);
        // Only the aspect ratio is checked, so scaling for screen density does not matter. For the
        // 40 × 30 picture, 30 × 40 / 30 = 40, and 60 × 45 gives 30 × 60 / 45 = 40 too; a square
        // head gives 30.
        ChattingTest.await(() -> { // her 40 x 30 picture, not the default head
            Drawable avatar = ((ImageView) ((ViewGroup) cellWithText(members, "ann")).getChildAt(0)).getDrawable();
            return avatar instanceof BitmapDrawable && 40 == Math.round(30f * avatar.getIntrinsicWidth() / avatar.getIntrinsicHeight());
        });
    }

    /** J41: a phone turned while a group chat was being made from a chat's details left the picker open with 确定 usable, the group made but never handed back, so a second tap made a second group. */
    @Test
    public void groupChatMadeWhileThePhoneTurnsClosesThePicker() throws Exception {
        String cat = server.addUser("Cat", "pw", server.getUser("ann").getString("fid"));
        read(server.getBaseUrl() + "/apis/contacts/addFriend?uid=ann&friendId=" + cat);
        // The partner is "bob", and only Cat is offered in the picker.
        ConversationPersonDetailActivity detail = openDetail(new Intent().putExtra("imUsername", "bob"));
        cellWithText((ListView) detail.findViewById(R.id.lvGroupUser), "").performClick();
        org.robolectric.android.controller.ActivityController<SelPersonActivity> select =
                Robolectric.buildActivity(SelPersonActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        ListView friends = select.get().findViewById(R.id.lv_myfriends);
        ChattingTest.await(() -> friends.getCount() == 1);
        friends.setItemChecked(0, true);
        // The tap's AsyncTask waits on the latch, so the turn below happens while the group is
        // still being made.
        java.util.concurrent.CountDownLatch release = tapWhileTheImServerWaits(select.get().findViewById(R.id.btnRight));
        android.content.res.Configuration turned = new android.content.res.Configuration(select.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange may rebuild the picker, so the activity checked below is the one
        // shown after the turn.
        SelPersonActivity shown = select.configurationChange(turned).get();
        release.countDown();
        ChattingTest.await(shown::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
        // Exactly one group must exist, so no second group was made.
        assertEquals(1, EMClient.getInstance().groupManager().getAllGroups().size());
    }

    /** J41: a phone turned while a member was leaving a group chat left its details open on the group he had left, so the chat stayed open behind them and a second 退出群聊 said 操作失败！. */
    @Test
    public void groupLeftWhileThePhoneTurnsClosesTheDetails() throws Exception {
        EMGroup group = EMClient.getInstance().groupManager().createGroup("Reading club", "", new String[]{"bob", "cat"},
                "", new EMGroupManager.EMGroupOptions());
        signIn("bob");
        // The chat is built here instead of by openDetail, so the details can be kept as a
        // controller that can be turned.
        chat = Robolectric.buildActivity(ChattingActivity.class, new Intent().putExtra("imGroupName", group.getGroupId())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.btnRight).performClick();
        org.robolectric.android.controller.ActivityController<ConversationPersonDetailActivity> detail =
                Robolectric.buildActivity(ConversationPersonDetailActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        footerButton(detail.get(), "退出群聊").performClick();
        // The leave starts on 确定, and its AsyncTask waits until the latch is let go.
        java.util.concurrent.CountDownLatch release = tapWhileTheImServerWaits(buttonWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        android.content.res.Configuration turned = new android.content.res.Configuration(detail.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        ConversationPersonDetailActivity shown = detail.configurationChange(turned).get();
        release.countDown();
        ChattingTest.await(shown::isFinishing);
        // The details shown after the turn must finish with the same result code 2 as an ordinary
        // leave.
        assertEquals(2, shadowOf(shown).getResultCode());
    }

    /** Taps the button with the IM server slow to answer: its work waits until the latch given back is let go. */
    private static java.util.concurrent.CountDownLatch tapWhileTheImServerWaits(android.view.View button) {
        // A single count: one countDown lets all the tasks that wait on it go.
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // Each AsyncTask submitted during the click runs on a new thread that first waits on the
        // latch, and only after that runs the task.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // An interrupted wait returns without running the task, so its work never happens.
                return;
            }
            task.run();
        }).start());
        try {
            button.performClick();
        } finally {
            // The override is removed in finally, so only tasks started by this click are held,
            // even when the click throws.
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The caller must count the latch down, or the held work never runs and the awaits that
        // follow time out.
        return release;
    }
}
