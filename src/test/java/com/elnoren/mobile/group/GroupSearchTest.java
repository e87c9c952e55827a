package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.elnoren.mobile.group.branch.GroupSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J31: searching my groups (inside folders too) by name; the keyword is kept in the search history. */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchTest extends GroupTestSupport {

    @Test
    public void findsMyGroupsByName() throws Exception {
        server.addGroup("Java 学习", "小组", 0, ann);
        server.addGroup("Reading", "小组", 0, ann);
        server.addGroup("Java 进阶", "小组", 0, bob);
        login(ann, "ann");
        GroupSearchActivity activity = Robolectric.buildActivity(GroupSearchActivity.class).setup().get();
        EditText field = find(activity.getWindow().getDecorView(), EditText.class);
        field.setText("Java");
        pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Java 学习", ((Group) list.getAdapter().getItem(0)).getName());
        assertNotNull(SearchHistoryDb.getInstance(activity).queryByKeyword(2, "Java"));
    }
}
