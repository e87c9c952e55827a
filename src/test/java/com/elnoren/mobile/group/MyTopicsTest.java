/*
 * Robolectric tests of the screens listing a user's own topics, the replies to them and the user's
 * own replies, each filled from the test server after a login. Topics and replies are seeded on
 * the server, and each screen is opened with the args bundle the Mine tab uses. Each test waits
 * for the list adapter's row count before it reads rows, measures them, or taps through to a
 * topic, a search screen or the switch between 回复我的 and 我的回复. Searches type a keyword, send
 * IME_ACTION_SEARCH and wait for the result fragment to take the fragment_search slot. Other tests
 * turn the screen or stop the server, to check that paged rows survive and that a failed load is
 * not shown as empty.
 */
package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.MyReplySearcherActivity;
import com.elnoren.mobile.group.ui.MyTopicListActivity;
import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.mobile.group.ui.ReplyMeSearcherActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.gartetor.util.NetworkUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J37: my topics, across my groups, newest first; a failed request says so. */
@RunWith(RobolectricTestRunner.class)
public class MyTopicsTest extends GroupTestSupport {

    /** As the Mine tab's "我的话题" entry opens it: an empty "args" bundle. */
    private MyTopicListActivity open() {
        // setup runs the activity through create, start and resume, so its first load has begun by
        // the time it is returned.
        return Robolectric.buildActivity(MyTopicListActivity.class,
                new Intent().putExtra("args", new Bundle())).setup().get();
    }

    @Test
    public void listsOnlyMyTopics() throws Exception {
        // Of the three topics, ann wrote Generics and Novels and bob wrote Streams, so the list
        // must hold 2 rows.
        String java = server.addGroup("Java 学习", "小组", 0, ann);
        String reading = server.addGroup("Reading", "小组", 0, bob);
        server.addTopic(java, ann, "Generics", "How do wildcards work?");
        server.addTopic(java, bob, "Streams", "Not mine");
        server.addTopic(reading, ann, "Novels", "What to read next");
        login(ann, "ann");
        MyTopicListActivity activity = open();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 2);
        // Novels was added last, so newest first puts it at row 0 and Generics at row 1; its group
        // must be Reading, not the first group.
        assertEquals("Novels", ((Topic) list.getAdapter().getItem(0)).getTitle());
        assertEquals("Reading", ((Topic) list.getAdapter().getItem(0)).getGroup().getName());
        assertEquals("Generics", ((Topic) list.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void failedRequestIsShown() throws Exception {
        login(ann, "ann");
        // The server stops after the login, so only the topic request fails.
        server.stop();
        MyTopicListActivity activity = open();
        String loading = activity.getString(R.string.loading);
        // The loading text disappearing marks the end of the failed load; the next two checks then
        // require some text other than the no-data message.
        await(() -> !screenText(activity).contains(loading));
        assertFalse(screenText(activity).contains(activity.getString(R.string.no_data)));
        assertFalse(screenText(activity).trim().isEmpty());
    }

    /** A topic written with no title and a long text is listed in one row as tall as a titled topic's. */
    @Test
    public void longUntitledTopicIsOneLineInMyTopics() throws Exception {
        String group = server.addGroup("Java 学习", "小组", 0, ann);
        // The text is forty newline-joined copies of one sentence, many lines long, under an empty
        // title.
        server.addTopic(group, ann, "", String.join("\n", java.util.Collections.nCopies(40, "第一节课改在礼堂上，请带好课本和笔记")));
        server.addTopic(group, ann, "Generics", "How do wildcards work?");
        login(ann, "ann");
        ListView list = find(open().getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 2);
        int[] heights = new int[2];
        for (int i = 0; i < 2; i++) {
            // Rows are built straight from the adapter and measured at an exact 720 px width with
            // unspecified height, so each row reports its own natural height.
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            heights[i] = row.getMeasuredHeight();
        }
        // Equal heights mean the untitled row takes a single line, like the titled row.
        assertEquals(heights[0], heights[1]);
    }

    /** J37: 我的话题 turned after its next page had come (scrolled to the end) showed only the first page again, from the top. */
    @Test
    public void myTopicsOfTheNextPageStayListedAfterATurn() throws Exception {
        String group = server.addGroup("Java 学习", "小组", 0, ann);
        // 25 topics: the first page holds 20 of them, and the next page brings the remaining 5.
        for (int i = 1; i <= 25; i++) {
            server.addTopic(group, ann, "Topic " + i, "Text " + i);
        }
        login(ann, "ann");
        org.robolectric.android.controller.ActivityController<MyTopicListActivity> topics = Robolectric.buildActivity(MyTopicListActivity.class,
                new Intent().putExtra("args", new Bundle())).setup().visible();
        ListView list = find(topics.get().getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 20);
        // Each poll selects the last row, scrolling the list to its end, which is what brings the
        // next page; the poll ends once all 25 are in.
        await(() -> { // scrolled to the end, the next page comes
            list.setSelection(list.getAdapter().getCount() - 1);
            return list.getAdapter().getCount() == 25;
        });
        android.content.res.Configuration turned = new android.content.res.Configuration(topics.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange rebuilds the activity, so the list is looked up again on the new
        // window.
        topics.configurationChange(turned);
        ListView shown = find(topics.get().getWindow().getDecorView(), ListView.class);
        // Waiting only for 20 rows means a list that restored just the first page fails the
        // assertion below instead of leaving the wait unmet.
        await(() -> shown.getAdapter().getCount() >= 20);
        assertEquals(25, shown.getAdapter().getCount());
    }

    /** Bob's reply to ann's topic, and ann's to bob's, as the topic screens send them. */
    private void replies() throws Exception {
        // ann creates the group and bob is added to it, so both of them can reply there.
        String group = server.addGroup("Java 学习", "小组", 0, ann);
        server.addMember(group, bob);
        // addTopic returns the created topic, whose id the reply URL needs; the last argument is
        // null in both calls.
        NetworkUtils2.getContent(ApiUrls.getTopicReplyUrl(bob, server.addTopic(group, ann, "Generics", "How do wildcards work?").getInt("id"), "Use extends", null));
        NetworkUtils2.getContent(ApiUrls.getTopicReplyUrl(ann, server.addTopic(group, bob, "Streams", "Lazy or not?").getInt("id"), "Lazy", null));
        // ann logs in last, so the screens list replies to her and from her.
        login(ann, "ann");
    }

    /** J37 from the start: the Mine tab's 回复我的 lists bob's reply to ann's topic, which opens the topic; its 搜索 finds it. */
    @Test
    public void repliesToMeOfTheMineTabOpenTheirTopicAndAreSearched() throws Exception {
        replies();
        ReplyMeAndMyReplyActivity screen = openFromMineTab("回复我的", ReplyMeAndMyReplyActivity.class);
        assertEquals("回复我的", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = find(screen.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        // The row shows the reply line, then the topic title on a second line: bob's Use extends
        // above ann's Generics.
        assertEquals("bob 回复了你：Use extends\nGenerics", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // performItemClick on the ListView runs its item listener with the built row at position
        // 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TopicBodyActivity body = started(screen, TopicBodyActivity.class);
        await(() -> screenText(body).contains("How do wildcards work?"));

        tap(text(screen, "搜索"));
        ReplyMeSearcherActivity search = started(screen, ReplyMeSearcherActivity.class);
        EditText field = (EditText) search.findViewById(R.id.edit_keyword);
        field.setText("extends");
        // Sending IME_ACTION_SEARCH from the field starts the keyword search.
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        // The results replace whatever fragment_search held, so the test waits for a
        // TopicListFragment there before reading its list.
        await(() -> search.getSupportFragmentManager().findFragmentById(R.id.fragment_search) instanceof TopicListFragment);
        ListView found = find(search.getSupportFragmentManager().findFragmentById(R.id.fragment_search).getView(), ListView.class);
        await(() -> found.getAdapter().getCount() == 1);
    }

    /** J37 from the start: 回复我的's title switches to 我的回复, which lists ann's reply to bob; its 搜索 finds it. */
    @Test
    public void myRepliesOfTheMineTabAreListedAndSearched() throws Exception {
        replies();
        ReplyMeAndMyReplyActivity screen = openFromMineTab("回复我的", ReplyMeAndMyReplyActivity.class);
        // Tapping the title opens a popup whose second child switches the screen to 我的回复.
        tap(screen.findViewById(R.id.tvTitle));
        ViewGroup switcher = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("我的回复", ((TextView) switcher.getChildAt(1)).getText().toString());
        switcher.getChildAt(1).performClick();
        // Idling the main looper lets the fragment switch in rlContainer complete before the list
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = find(screen.getSupportFragmentManager().findFragmentById(R.id.rlContainer).getView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        // A row of my replies shows the reply text, then 回复 and the topic author's name.
        assertEquals("Lazy\n回复 bob", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        tap(text(screen, "搜索"));
        MyReplySearcherActivity search = started(screen, MyReplySearcherActivity.class);
        EditText field = (EditText) search.findViewById(R.id.edit_keyword);
        field.setText("Lazy");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        // For my replies the search result is a MyReplyFragment, unlike the TopicListFragment used
        // for 回复我的.
        await(() -> search.getSupportFragmentManager().findFragmentById(R.id.fragment_search) instanceof MyReplyFragment);
        ListView found = find(search.getSupportFragmentManager().findFragmentById(R.id.fragment_search).getView(), ListView.class);
        await(() -> found.getAdapter().getCount() == 1);
    }

    /** The shown text view of the screen with that text. */
    private static TextView text(android.app.Activity activity, String text) {
        List<TextView> views = new ArrayList<TextView>();
        collect(activity.getWindow().getDecorView(), TextView.class, views);
        // Only shown views count, so a hidden view with the same text is not picked; get throws if
        // none matches.
        return views.stream().filter(v -> v.isShown() && text.contentEquals(v.getText())).findFirst().get();
    }
}
