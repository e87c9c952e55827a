package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HeldAnswers;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupInfoActivity;
import com.elnoren.mobile.group.ui.GroupInfoFragment;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.group.ui.GroupMemberSearchActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ui.MemberSearchFragment;
import com.elnoren.mobile.group.ui.SearchGroupMemberActivity;
import com.elnoren.mobile.group.ui.SetGroupAdminActivity;
import com.elnoren.mobile.login.PhotoUploadTask;
import com.elnoren.mobile.search.history2.SearchHistoryFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

/** J33: the creator makes a member admin and removes another; the admins screen lists and drops them. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends GroupTestSupport {
    private String groupId;
    private String cat;

    private Group group(String uid) throws Exception {
        groupId = server.addGroup("Java 学习", "小组", 0, ann);
        cat = server.addUser("cat", "secret", server.getUser("ann").getString("fid"));
        server.addMember(groupId, bob);
        server.addMember(groupId, cat);
        // The group as the joined-groups list hands it on, with the viewer's rights.
        login(uid, uid.equals(ann) ? "ann" : "bob");
        return GroupParser.fetchGroupList(ApiUrls.getAddedGroupListUrl(uid, uid), RuntimeEnvironment.getApplication())
                .getData().getList().get(0);
    }

    private ListView open(Class<? extends Activity> type, Group group, int count) throws Exception {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        Activity activity = Robolectric.buildActivity(type, new Intent().putExtra("args", args)).setup().get();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private void longClick(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private SearchGroupMemberActivity searchMembers(Group group, String keyword) {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        SearchGroupMemberActivity search = Robolectric.buildActivity(SearchGroupMemberActivity.class,
                new Intent().putExtra("args", args)).setup().get();
        EditText field = (EditText) search.findViewById(R.id.edit_keyword);
        field.setText(keyword);
        pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    /**
     * J33 from the start: the 更多 menu of a group opened in 我的小组 (Mine) shows its information, whose 搜索成员 finds a
     * member, its members and its admins.
     */
    @Test
    public void groupMenuLeadsToItsInformationMembersAndAdmins() throws Exception {
        group(ann);
        TopicListActivity topics = openMyGroup("Java 学习");
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, groupMenu(topics, "小组信息")).setup().get();
        await(() -> screenText(info).contains("成员 3") && screenText(info).contains("cat"));
        java.util.List<TextView> texts = new java.util.ArrayList<TextView>();
        collect(info.getWindow().getDecorView(), TextView.class, texts);
        tap(texts.stream().filter(t -> "搜索成员".contentEquals(t.getText())).findFirst().get());
        GroupMemberSearchActivity search = started(info, GroupMemberSearchActivity.class);
        EditText field = (EditText) search.findViewById(R.id.edit_keyword);
        field.setText("bob");
        pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        await(() -> search.getSupportFragmentManager().findFragmentById(R.id.fragment_search) instanceof GroupInfoFragment);
        ListView found = find(search.getSupportFragmentManager().findFragmentById(R.id.fragment_search).getView(), ListView.class);
        await(() -> found.getAdapter().getCount() == 1);
        assertEquals("bob", ((GroupMember) found.getAdapter().getItem(0)).getName());

        Activity members = Robolectric.buildActivity(GroupMemberActivity.class, groupMenu(topics, "小组成员")).setup().get();
        ListView listed = find(members.getWindow().getDecorView(), ListView.class);
        await(() -> listed.getAdapter().getCount() == 3);
        Activity admins = Robolectric.buildActivity(SetGroupAdminActivity.class, groupMenu(topics, "设置管理员")).setup().get();
        ListView creator = find(admins.getWindow().getDecorView(), ListView.class);
        await(() -> creator.getAdapter().getCount() == 2); // ann, and the "add admin" row
        assertEquals("ann", ((GroupMember) creator.getAdapter().getItem(0)).getName());
    }

    @Test
    public void creatorSetsAnAdminAndRemovesAMember() throws Exception {
        Group group = group(ann);
        ListView members = open(GroupMemberActivity.class, group, 3);
        assertEquals("bob", ((GroupMember) members.getAdapter().getItem(1)).getName());
        View creatorRow = members.getAdapter().getView(0, null, members);
        View reused = members.getAdapter().getView(1, creatorRow, members); // the creator's row scrolled off, reused for bob
        assertEquals(View.GONE, reused.findViewById(R.id.tvAdminTag).getVisibility());

        longClick(members, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 设为管理员
        await(() -> ((GroupMember) members.getAdapter().getItem(1)).getManager() == 1);
        longClick(members, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 移除成员
        await(() -> members.getAdapter().getCount() == 2);

        ListView admins = open(SetGroupAdminActivity.class, group, 3);
        assertEquals("ann", ((GroupMember) admins.getAdapter().getItem(0)).getName());
        assertEquals("bob", ((GroupMember) admins.getAdapter().getItem(1)).getName());
        assertNull(admins.getAdapter().getItem(2)); // the "add admin" row
        admins.getAdapter().getView(2, null, admins).findViewById(R.id.rlAddAdmin).performClick(); // it searches the members
        SearchGroupMemberActivity search = Robolectric.buildActivity(SearchGroupMemberActivity.class,
                shadowOf((Activity) admins.getContext()).getNextStartedActivity()).setup().get();
        EditText field = (EditText) search.findViewById(R.id.edit_keyword);
        field.setText("bob");
        pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        await(() -> search.getSupportFragmentManager().findFragmentById(R.id.fragment_search) instanceof MemberSearchFragment);
        ListView found = find(search.getSupportFragmentManager().findFragmentById(R.id.fragment_search).getView(), ListView.class);
        await(() -> found.getAdapter().getCount() == 1);
        assertEquals("bob", ((GroupMember) found.getAdapter().getItem(0)).getName());
        View bobRow = admins.getAdapter().getView(1, null, admins);
        assertEquals("管理员", ((TextView) bobRow.findViewById(R.id.tvAdminTag)).getText().toString());
        bobRow.findViewById(R.id.tvDelete).performClick();
        await(() -> admins.getAdapter().getCount() == 2);
        open(GroupMemberActivity.class, group, 2);
    }

    /** J33: the members list tags the creator on blue and an admin on orange (a yellow green and a teal). */
    @Test
    public void membersListTagsTheCreatorBlueAndAnAdminOrange() throws Exception {
        ListView members = open(GroupMemberActivity.class, group(ann), 3);
        TextView creatorTag = (TextView) members.getAdapter().getView(0, null, members).findViewById(R.id.tvAdminTag);
        assertEquals("创建者", creatorTag.getText().toString());
        assertEquals(0xFF0099FF, ((android.graphics.drawable.GradientDrawable) creatorTag.getBackground()).getColor().getDefaultColor());
        longClick(members, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 设为管理员
        await(() -> ((GroupMember) members.getAdapter().getItem(1)).getManager() == 1);
        TextView adminTag = (TextView) members.getAdapter().getView(1, null, members).findViewById(R.id.tvAdminTag);
        assertEquals("管理员", adminTag.getText().toString());
        assertEquals(0xFFECAB2E, ((android.graphics.drawable.GradientDrawable) adminTag.getBackground()).getColor().getDefaultColor());
    }

    /** J33, J12: a member's avatar, chosen on his profile, shows on his row of the members list. */
    @Test
    public void membersAvatarChosenOnHisProfileShowsOnHisRow() throws Exception {
        Group group = group(ann);
        new PhotoUploadTask(RuntimeEnvironment.getApplication()).execute("p" + bob,
                picture(Robolectric.buildActivity(Activity.class).get(), "bob.png").getPath());
        await(() -> !server.getUser("bob").optString("pic").isEmpty());
        ListView members = open(GroupMemberActivity.class, group, 3);
        ImageView avatar = members.getAdapter().getView(1, null, members).findViewById(R.id.ivAvatar);
        await(() -> avatar.getDrawable() instanceof BitmapDrawable && Math.round(30f
                * avatar.getDrawable().getIntrinsicWidth() / avatar.getDrawable().getIntrinsicHeight()) == 40); // his 40 x 30 picture
    }

    /** J33: 移除成员 chosen again for a member whose removal is on its way (a slow network) takes him off the list, unrefused. */
    @Test
    public void memberRemovedAgainWhileHisRemovalIsOnItsWayLeavesTheList() throws Exception {
        Group group = group(ann);
        ListView members = open(GroupMemberActivity.class, group, 3);
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch held = HeldAnswers.hold(server, "/apis/group/removeMember", arrived);
        longClick(members, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 移除成员 bob
        assertTrue(arrived.await(35, TimeUnit.SECONDS)); // past the 30 s an earlier test's stalled request can hold the shared background pool
        longClick(members, 1); // bob still listed
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        held.countDown();
        Thread.sleep(500); // a second removal, had it been sent, is answered meanwhile
        await(() -> members.getAdapter().getCount() == 2);
        assertEquals("cat", ((GroupMember) members.getAdapter().getItem(1)).getName());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removingAMemberOfTheFirstPageStillListsEveryoneAfterLoadingMore() throws Exception {
        groupId = server.addGroup("Java 学习", "小组", 0, ann);
        for (int i = 1; i <= 22; i++) {
            server.addMember(groupId, server.addUser("user" + i, "secret", server.getUser("ann").getString("fid")));
        }
        login(ann, "ann");
        Group group = GroupParser.fetchGroupList(ApiUrls.getAddedGroupListUrl(ann, ann),
                RuntimeEnvironment.getApplication()).getData().getList().get(0);
        ListView members = open(GroupMemberActivity.class, group, 20);

        longClick(members, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 移除成员 user1
        // The user scrolls to the end of the list once user1 has left it, which loads the next page.
        await(() -> IntStream.range(0, members.getAdapter().getCount())
                .noneMatch(i -> ((GroupMember) members.getAdapter().getItem(i)).getName().equals("user1")));
        await(() -> {
            members.setSelection(members.getAdapter().getCount() - 1);
            return members.getAdapter().getCount() == 22;
        });
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            names.add(((GroupMember) members.getAdapter().getItem(i)).getName());
        }
        assertEquals(22, names.size());
        assertFalse(names.contains("user1"));
        assertTrue(names.contains("ann") && names.contains("user20") && names.contains("user22"));
    }

    /** J33: the members screen, turned (so built again by Android), listed its members twice, one list over the other. */
    @Test
    public void turnedMembersScreenListsItsMembersOnce() throws Exception {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group(ann));
        org.robolectric.android.controller.ActivityController<GroupMemberActivity> members = Robolectric.buildActivity(
                GroupMemberActivity.class, new Intent().putExtra("args", args)).setup();
        android.content.res.Configuration turned = new android.content.res.Configuration(members.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        members.configurationChange(turned);
        ListView list = find(members.get().getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals(1, ((ViewGroup) members.get().findViewById(R.id.fl_container)).getChildCount());
    }

    @Test
    public void memberWithoutRightsIsOfferedNothingAndRefused() throws Exception {
        Group group = group(bob);
        ListView members = open(GroupMemberActivity.class, group, 3);
        longClick(members, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A stale group claiming the right to remove members is refused by the server.
        group.getGroupAuth().setDelMem(1);
        ListView again = open(GroupMemberActivity.class, group, 3);
        longClick(again, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> "没有权限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, again.getAdapter().getCount());
    }

    @Test
    public void memberSearchedWithATrailingSpaceIsFoundAndKeptOnceInTheHistory() throws Exception {
        Group group = group(ann);
        searchMembers(group, "bob");
        SearchGroupMemberActivity search = searchMembers(group, "bob "); // the keyboard's word suggestion ends in a space
        await(() -> search.getSupportFragmentManager().findFragmentById(R.id.fragment_search) instanceof MemberSearchFragment);
        ListView found = find(search.getSupportFragmentManager().findFragmentById(R.id.fragment_search).getView(), ListView.class);
        await(() -> found.getAdapter().getCount() == 1);
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.view_wordwrap)).getChildCount());
    }

    /** J33: the group information's 搜索成员 keeps a member searched with a trailing space once in its history. */
    @Test
    public void groupMemberSearchedWithATrailingSpaceIsKeptOnceInTheHistory() throws Exception {
        Group group = group(ann);
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        for (String keyword : new String[]{"bob", "bob "}) { // the keyboard's word suggestion ends in a space
            GroupMemberSearchActivity search = Robolectric.buildActivity(GroupMemberSearchActivity.class,
                    new Intent().putExtra("args", args)).setup().get();
            EditText field = (EditText) search.findViewById(R.id.edit_keyword);
            field.setText(keyword);
            pressAction(field, EditorInfo.IME_ACTION_SEARCH);
            assertEquals(1, ((ViewGroup) search.findViewById(R.id.view_wordwrap)).getChildCount());
        }
    }

    @Test
    public void memberSearchHistoryIsClearedFromItsDeleteButton() throws Exception {
        Group group = group(ann);
        searchMembers(group, "cat").finish();
        SearchGroupMemberActivity search = searchMembers(group, "");
        ViewGroup history = (ViewGroup) search.findViewById(R.id.view_wordwrap);
        assertTrue(history.getChildCount() > 0);
        tap(search.findViewById(R.id.iv_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(0, ((ViewGroup) searchMembers(group, "").findViewById(R.id.view_wordwrap)).getChildCount());
    }

    /** J33, J86: a member searched again after the search history was cleared on the same screen is kept in the history again. */
    @Test
    public void memberSearchedAgainAfterTheHistoryIsClearedIsKeptInIt() throws Exception {
        SearchGroupMemberActivity search = searchAgainAfterClearingTheHistory(group(ann), "cat");
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.view_wordwrap)).getChildCount());
    }

    /** J33, J86: the history's 'no search history' line goes once a search after its clear is kept in it. */
    @Test
    public void searchAfterTheHistoryIsClearedTakesTheEmptyLineAway() throws Exception {
        SearchGroupMemberActivity search = searchAgainAfterClearingTheHistory(group(ann), "cat");
        assertEquals("", ((TextView) search.findViewById(R.id.tv_nosearch)).getText().toString());
    }

    /** J86: after a second search on the same screen, the clear button empties the field back to the history, not to the first search's results. */
    @Test
    public void clearingAfterTwoSearchesShowsTheHistory() throws Exception {
        SearchGroupMemberActivity search = searchMembers(group(ann), "bob");
        awaitOneFound(search, 1);
        EditText field = (EditText) search.findViewById(R.id.edit_keyword);
        field.setText("cat");
        pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        awaitOneFound(search, 2);
        search.findViewById(R.id.iv_clear).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.fragment_search) instanceof SearchHistoryFragment2);
    }

    /** J33, J86: the clear button beside a typed word empties the field (it was 0 px high). */
    @Test
    public void clearButtonEmptiesTheTypedWord() throws Exception {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group(ann));
        SearchGroupMemberActivity search = Robolectric.buildActivity(SearchGroupMemberActivity.class,
                new Intent().putExtra("args", args)).setup().get();
        EditText field = (EditText) search.findViewById(R.id.edit_keyword);
        field.setText("bob");
        tap(search.findViewById(R.id.iv_clear));
        assertEquals("", field.getText().toString());
    }

    /** J33: the members' search shows 返回, and its search button says 取消 over an empty field and 搜索 once a word is typed. */
    @Test
    public void searchButtonReadsInWords() throws Exception {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group(ann));
        SearchGroupMemberActivity search = Robolectric.buildActivity(SearchGroupMemberActivity.class,
                new Intent().putExtra("args", args)).setup().get();
        TextView button = (TextView) search.findViewById(R.id.btn_search);
        assertEquals("返回 取消", ((TextView) search.findViewById(R.id.btnBack)).getText() + " " + button.getText());
        ((EditText) search.findViewById(R.id.edit_keyword)).setText("bob");
        assertEquals("搜索", button.getText().toString());
    }

    /** J33: a second search's members are shown alone: the first search's rows do not show through under them. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void secondSearchShowsNoRowOfTheFirst() throws Exception {
        SearchGroupMemberActivity search = searchMembers(group(ann), "a"); // ann and cat
        await(() -> search.getSupportFragmentManager().getBackStackEntryCount() == 1);
        ListView first = find(search.getSupportFragmentManager().findFragmentById(R.id.fragment_search).getView(), ListView.class);
        await(() -> first.getAdapter().getCount() == 2);
        EditText field = (EditText) search.findViewById(R.id.edit_keyword);
        field.setText("bob");
        pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        awaitOneFound(search, 2);
        ViewGroup container = (ViewGroup) search.findViewById(R.id.fragment_search);
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(container.getWidth(), container.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        container.draw(new android.graphics.Canvas(shot));
        View catRow = first.getChildAt(1); // where the first search's second row lies, below bob's
        Set<Integer> colours = new HashSet<Integer>();
        for (int y = catRow.getTop(); y < catRow.getBottom(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                colours.add(shot.getPixel(x, y));
            }
        }
        assertEquals(1, colours.size());
    }

    /** Awaits the one member found once the screen has run the given number of searches. */
    private void awaitOneFound(SearchGroupMemberActivity search, int searches) throws InterruptedException {
        await(() -> search.getSupportFragmentManager().getBackStackEntryCount() == searches);
        ListView found = find(search.getSupportFragmentManager().findFragmentById(R.id.fragment_search).getView(), ListView.class);
        await(() -> found.getAdapter().getCount() == 1);
    }

    /** Searches the keyword, clears the history (its delete button, 确定), searches it again and goes back to the history. */
    private SearchGroupMemberActivity searchAgainAfterClearingTheHistory(Group group, String keyword) {
        SearchGroupMemberActivity search = searchMembers(group, keyword);
        search.findViewById(R.id.iv_clear).performClick(); // back to the history
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup history = (ViewGroup) search.findViewById(R.id.view_wordwrap);
        assertTrue(history.getChildCount() > 0);
        tap(search.findViewById(R.id.iv_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(0, history.getChildCount());

        EditText field = (EditText) search.findViewById(R.id.edit_keyword);
        field.setText(keyword);
        pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        search.findViewById(R.id.iv_clear).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return search;
    }
}
