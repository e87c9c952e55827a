package com.elnoren.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.ui.MineSearchActivity;
import com.elnoren.mobile.main.ui.MySubDataSearchActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.elnoren.mobile.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Searching my subscriptions: by name, ignoring case, kept in the history; a result opens; no match shows none. */
@RunWith(RobolectricTestRunner.class)
public class MySearchTest {

    @Before
    public void setUp() {
        UserInfo user = new UserInfo();
        user.setId("501");
        user.setUnitId("9");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        // The store outlives a test (a process-wide DAO): start from no subscriptions.
        ResourceStore.getInstance(RuntimeEnvironment.getApplication()).replaceAll("501", new ArrayList<Resource>());
        subscribe(user, "ch1", "Tech Daily");
        subscribe(user, "ch2", "Sports Weekly");
    }

    private static void subscribe(UserInfo user, String uuid, String name) {
        RssChannelInfo channel = new RssChannelInfo();
        channel.setUuid(uuid);
        channel.setChannel(name);
        channel.setCataId("c1");
        ResourceStore.getInstance(RuntimeEnvironment.getApplication()).insert(ResourceConverter.toResource(channel, user));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(ResourceConverter.nameOf((Resource) adapter.getItem(i)));
        }
        return names;
    }

    private static EditText keywordField(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = keywordField(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void findsMySubscriptionByNameKeepsTheKeywordAndOpensIt() throws Exception {
        MineSearchActivity activity = Robolectric.buildActivity(MineSearchActivity.class).setup().get();
        EditText field = keywordField(activity.getWindow().getDecorView());
        field.setText("TECH");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        ListFragment results = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        await(() -> results.getListAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Tech Daily"), names(results.getListAdapter()));
        assertNotNull(SearchHistoryDb.getInstance(activity).queryByKeyword(0, "TECH"));

        ListView list = results.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertFalse(row.hasExplicitFocusable()); // the list takes a tap only on a row with no focusable child
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(RssChannelContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ch1", ((RssChannelInfo) open.getParcelableExtra("channelInfo")).getUuid());
    }

    /** J86: a result's stick, move and 删除 options, which nothing here acts on, lie beyond the row's edge. */
    @Test
    public void resultRowsShowNoDeleteThatDoesNothing() throws Exception {
        MineSearchActivity activity = Robolectric.buildActivity(MineSearchActivity.class).setup().visible().get();
        EditText field = keywordField(activity.getWindow().getDecorView());
        field.setText("TECH");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        ListFragment results = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        await(() -> results.getListAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = results.getListView().getChildAt(0);
        int[] rowAt = new int[2];
        int[] deleteAt = new int[2];
        row.getLocationInWindow(rowAt);
        row.findViewById(com.elnoren.mobile.R.id.tv_option3).getLocationInWindow(deleteAt);
        assertTrue(deleteAt[0] >= rowAt[0] + row.getWidth());
    }

    @Test
    public void subDataSearchStartsWithTheKeyAndNoMatchShowsNothing() throws Exception {
        Bundle args = new Bundle();
        args.putString("key", "sport");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySubDataSearchActivity.class).putExtra("args", args);
        MySubDataSearchActivity activity = Robolectric.buildActivity(MySubDataSearchActivity.class, intent).setup().get();
        ListFragment results = (ListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        await(() -> results.getListAdapter() != null && results.getListAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Sports Weekly"), names(results.getListAdapter()));

        keywordField(results.getView()).setText("nothing like it");
        await(() -> results.getListAdapter().getCount() == 0);
    }
}
