/*
 * Tests searching groups by name from three entry points: the search screen opened directly, the
 * search button of the Mine tab's groups list, and the join-group screen's search. Each test seeds
 * the back end from GroupTestSupport with groups owned by ann or bob, signs ann in, types a
 * keyword and presses the keyboard's search action. It then polls with await until the background
 * request fills the result list. The history checks expect the keyword stored under key 2.
 */
package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.elnoren.mobile.group.branch.GroupSearchActivity;
import com.elnoren.mobile.group.ui.JoinGroupActivity;
import com.elnoren.mobile.group.ui.SearchGroupActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** J31: searching my groups (inside folders too) by name; the keyword is kept in the search history. */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchTest extends GroupTestSupport {

    @Test
    public void findsMyGroupsByName() throws Exception {
        // Ann owns two groups and bob owns the third. A count of exactly one for "Java" therefore
        // shows that bob's "Java 进阶" is left out.
        server.addGroup("Java 学习", "小组", 0, ann);
        server.addGroup("Reading", "小组", 0, ann);
        server.addGroup("Java 进阶", "小组", 0, bob);
        login(ann, "ann");
        ActivityController<GroupSearchActivity> screen = Robolectric.buildActivity(GroupSearchActivity.class).setup();
        GroupSearchActivity activity = screen.get();
        EditText field = find(activity.getWindow().getDecorView(), EditText.class);
        field.setText("Java");
        pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Java 学习", ((Group) list.getAdapter().getItem(0)).getName());
        assertNotNull(SearchHistoryDb.getInstance(activity).queryByKeyword(2, "Java"));

        // turned, the screen holds one result list, which a new search fills
        screen.recreate();
        // After recreate the old activity instance is replaced, so every view is looked up again
        // through screen.get() rather than reused.
        EditText turned = find(screen.get().getWindow().getDecorView(), EditText.class);
        turned.setText("Reading");
        pressAction(turned, EditorInfo.IME_ACTION_SEARCH);
        // A single child shows that recreating the screen and searching again did not add a second
        // results fragment on top of the restored one.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment_search)).getChildCount());
        ListView results = find(screen.get().getWindow().getDecorView(), ListView.class);
        // Matching the name as well as the count means a list still holding the earlier "Java"
        // result cannot pass.
        await(() -> results.getAdapter().getCount() == 1 && "Reading".equals(((Group) results.getAdapter().getItem(0)).getName()));
    }

    /** J31 from the start: the Mine tab's 我的小组 (the groups tab) shows my groups; its 搜索 finds one by name, which opens. */
    @Test
    public void myGroupsOfTheMineTabFindAGroupByName() throws Exception {
        server.addGroup("Java 学习", "小组", 0, ann);
        login(ann, "ann");
        ListView mine = myGroups("Java 学习");
        // A zero height would mean the list is not laid out on screen even when its adapter has
        // rows.
        assertTrue(mine.getHeight() > 0);
        List<Button> buttons = new ArrayList<Button>();
        collect(mine.getRootView(), Button.class, buttons);
        tap(buttons.stream().filter(b -> "搜索".contentEquals(b.getText())).findFirst().get());
        // started fails unless the intent fired by the tap targets GroupSearchActivity, then
        // builds that screen from the intent.
        GroupSearchActivity search = started((Activity) mine.getContext(), GroupSearchActivity.class);
        EditText field = find(search.getWindow().getDecorView(), EditText.class);
        field.setText("Java");
        pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        ListView found = find(search.getWindow().getDecorView(), ListView.class);
        await(() -> found.getAdapter().getCount() == 1);
        // Clicking row 0 must start TopicListActivity, whose visible text has to include the
        // group's name.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertTrue(screenText(started(search, TopicListActivity.class)).contains("Java 学习"));
    }

    /** J31 from the start: 加入小组's 搜索 (我的小组) lists the groups found, under the group searches' keywords (their table was missing: the app stopped); the keyword is kept in the search history. */
    @Test
    public void joinGroupsSearchKeepsTheKeyword() throws Exception {
        // Both groups belong to bob, so this search lists groups that ann is not a member of.
        server.addGroup("Java 学习", "小组", 0, bob);
        server.addGroup("Reading", "小组", 0, bob);
        login(ann, "ann");
        // Passing null returns the list at once, without waiting for any rows.
        ListView mine = myGroups(null);
        List<Button> buttons = new ArrayList<Button>();
        collect(mine.getRootView(), Button.class, buttons);
        tap(buttons.stream().filter(b -> "加入小组".contentEquals(b.getText())).findFirst().get());
        JoinGroupActivity join = started((Activity) mine.getContext(), JoinGroupActivity.class);
        // The list is emptied so that only the join screen's buttons are searched.
        buttons.clear();
        collect(join.getWindow().getDecorView(), Button.class, buttons);
        tap(buttons.stream().filter(b -> "搜索".contentEquals(b.getText())).findFirst().get());
        Intent intent = shadowOf(join).getNextStartedActivity();
        // The default of -1 makes a missing extra fail, distinct from the expected 0.
        assertEquals(0, intent.getIntExtra("isPublic", -1));
        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class, intent).setup().get();
        EditText field = (EditText) search.findViewById(R.id.edit_keyword);
        field.setText("Java");
        pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        // This is checked before any polling, so the keyword must be stored as the search is
        // submitted.
        assertNotNull(SearchHistoryDb.getInstance(search).queryByKeyword(2, "Java"));
        await(() -> {
            // The list is looked up on every poll because it may not exist under fragment_search
            // yet; null counts as not done.
            ListView found = find(search.findViewById(R.id.fragment_search), ListView.class);
            return found != null && found.getAdapter().getCount() == 1 && "Java 学习".equals(((Group) found.getAdapter().getItem(0)).getName());
        });
    }
}
