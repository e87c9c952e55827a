package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.elnoren.mobile.group.branch.GroupSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J31: searching my groups (inside folders too) by name; the keyword is kept in the search history. */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchTest extends GroupTestSupport {

    @Test
    public void findsMyGroupsByName() throws Exception {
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
        EditText turned = find(screen.get().getWindow().getDecorView(), EditText.class);
        turned.setText("Reading");
        pressAction(turned, EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment_search)).getChildCount());
        ListView results = find(screen.get().getWindow().getDecorView(), ListView.class);
        await(() -> results.getAdapter().getCount() == 1 && "Reading".equals(((Group) results.getAdapter().getItem(0)).getName()));
    }
}
