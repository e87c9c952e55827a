package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.MyTopicListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J37: my topics, across my groups, newest first; a failed request says so. */
@RunWith(RobolectricTestRunner.class)
public class MyTopicsTest extends GroupTestSupport {

    /** As the Mine tab's "我的话题" entry opens it: an empty "args" bundle. */
    private MyTopicListActivity open() {
        return Robolectric.buildActivity(MyTopicListActivity.class,
                new Intent().putExtra("args", new Bundle())).setup().get();
    }

    @Test
    public void listsOnlyMyTopics() throws Exception {
        String java = server.addGroup("Java 学习", "小组", 0, ann);
        String reading = server.addGroup("Reading", "小组", 0, bob);
        server.addTopic(java, ann, "Generics", "How do wildcards work?");
        server.addTopic(java, bob, "Streams", "Not mine");
        server.addTopic(reading, ann, "Novels", "What to read next");
        login(ann, "ann");
        MyTopicListActivity activity = open();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Novels", ((Topic) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Reading", ((Topic) list.getAdapter().getItem(0)).getGroup().getName());
        assertEquals("Generics", ((Topic) list.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void failedRequestIsShown() throws Exception {
        login(ann, "ann");
        server.stop();
        MyTopicListActivity activity = open();
        String loading = activity.getString(R.string.loading);
        await(() -> !screenText(activity).contains(loading));
        assertFalse(screenText(activity).contains(activity.getString(R.string.no_data)));
        assertFalse(screenText(activity).trim().isEmpty());
    }

    /** A topic written with no title and a long text is listed in one row as tall as a titled topic's. */
    @Test
    public void longUntitledTopicIsOneLineInMyTopics() throws Exception {
        String group = server.addGroup("Java 学习", "小组", 0, ann);
        server.addTopic(group, ann, "", String.join("\n", java.util.Collections.nCopies(40, "第一节课改在礼堂上，请带好课本和笔记")));
        server.addTopic(group, ann, "Generics", "How do wildcards work?");
        login(ann, "ann");
        ListView list = find(open().getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 2);
        int[] heights = new int[2];
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            heights[i] = row.getMeasuredHeight();
        }
        assertEquals(heights[0], heights[1]);
    }

    /** J37: 我的话题 turned after its next page had come (scrolled to the end) showed only the first page again, from the top. */
    @Test
    public void myTopicsOfTheNextPageStayListedAfterATurn() throws Exception {
        String group = server.addGroup("Java 学习", "小组", 0, ann);
        for (int i = 1; i <= 25; i++) {
            server.addTopic(group, ann, "Topic " + i, "Text " + i);
        }
        login(ann, "ann");
        org.robolectric.android.controller.ActivityController<MyTopicListActivity> topics = Robolectric.buildActivity(MyTopicListActivity.class,
                new Intent().putExtra("args", new Bundle())).setup().visible();
        ListView list = find(topics.get().getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 20);
        await(() -> { // scrolled to the end, the next page comes
            list.setSelection(list.getAdapter().getCount() - 1);
            return list.getAdapter().getCount() == 25;
        });
        android.content.res.Configuration turned = new android.content.res.Configuration(topics.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        topics.configurationChange(turned);
        ListView shown = find(topics.get().getWindow().getDecorView(), ListView.class);
        await(() -> shown.getAdapter().getCount() >= 20);
        assertEquals(25, shown.getAdapter().getCount());
    }
}
