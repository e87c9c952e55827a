package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SelectedAttentionCache;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.ui.AddGroupMemberActivity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J32: a member invites a picked person, who then finds the group among theirs; outsiders may not invite. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest extends GroupTestSupport {

    /** The people picker leaves its choice in SelectedAttentionCache; the invite screen takes it from there. */
    private GroupInviteActivity invite(String groupId, String uid, String name) {
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(uid);
        person.setName(name);
        ArrayList<ContactPersonInfo> picked = new ArrayList<ContactPersonInfo>();
        picked.add(person);
        SelectedAttentionCache.saveSelectedAttention(picked);
        Group group = new Group();
        group.setId(groupId);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        GroupInviteActivity activity = Robolectric.buildActivity(GroupInviteActivity.class,
                new Intent().putExtra("args", args)).setup().get();
        // The user has typed in the message field; Robolectric reports focus only as it is told.
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.etMsg));
        activity.findViewById(R.id.btnRight).performClick();
        return activity;
    }

    /** J32 from the start: a group's 更多 menu (我的小组, Mine) invites a person picked in the address book, who becomes a member. */
    @Test
    public void groupMenuInvitesAPickedPerson() throws Exception {
        server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        TopicListActivity topics = openMyGroup("Java 学习");
        Intent pick = groupMenu(topics, "邀请成员");
        assertEquals(AddGroupMemberActivity.class.getName(), pick.getComponent().getClassName());
        ContactPersonInfo person = new ContactPersonInfo();
        person.setUid(bob);
        person.setName("bob");
        ArrayList<ContactPersonInfo> picked = new ArrayList<ContactPersonInfo>();
        picked.add(person);
        shadowOf(topics).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", picked));
        GroupInviteActivity invite = started(topics, GroupInviteActivity.class);
        shadowOf(invite).setCurrentFocus(invite.findViewById(R.id.etMsg)); // typed in
        invite.findViewById(R.id.btnRight).performClick();
        await(invite::isFinishing);
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        login(bob, "bob");
        myGroups("Java 学习");
    }

    @Test
    public void invitedPersonBecomesAMember() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        GroupInviteActivity activity = invite(groupId, bob, "bob");
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());

        login(bob, "bob");
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ListView mine = find(groups.getWindow().getDecorView(), ListView.class);
        await(() -> mine.getAdapter().getCount() == 1);
        assertEquals("Java 学习", ((Group) mine.getAdapter().getItem(0)).getName());
    }

    /** A group bob was invited to on another phone shows when he opens his groups again (they listed the groups loaded on his first look). */
    @Test
    public void groupInvitedToElsewhereShowsWhenTheGroupsOpenAgain() throws Exception {
        server.addGroup("Physics", "小组", 0, bob);
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        login(bob, "bob");
        ActivityController<GroupListActivity> first = Robolectric.buildActivity(GroupListActivity.class).setup();
        ListView listed = find(first.get().getWindow().getDecorView(), ListView.class);
        await(() -> listed.getAdapter().getCount() == 1);
        first.pause().stop().destroy(); // Back

        server.addMember(groupId, bob); // ann's invite on her phone
        GroupListActivity again = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ListView mine = find(again.getWindow().getDecorView(), ListView.class);
        await(() -> mine.getAdapter().getCount() == 2);
    }

    @Test
    public void outsiderCannotInvite() throws Exception {
        String groupId = server.addGroup("Java 学习", "小组", 0, ann);
        String cat = server.addUser("cat", "secret", server.getUser("ann").getString("fid"));
        login(bob, "bob");
        GroupInviteActivity activity = invite(groupId, cat, "cat");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("不是小组成员，不能邀请", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
