/*
 * Drives the attention tab, hosted in ContainerFragmentActivity through the fragment class name in
 * its "class" extra, against the test server seeded and logged into through the inherited helpers.
 * The first test checks that the feed lists topics only from groups the user belongs to, and that
 * tapping a topic opens it in TopicBodyActivity. The second checks that the feed's pager and title
 * together fill the content area. The third checks that a feed that cannot reach the server shows
 * a retry view that can be seen and tapped.
 */
package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.fragment.AttentionTabFragment;
import com.elnoren.mobile.attention.fragment.GroupActionAdapter;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J39: the attention tab opens on the feed of my groups' topics; a topic in it opens in full. */
@RunWith(RobolectricTestRunner.class)
public class AttentionFeedTest extends GroupTestSupport {

    @Test
    public void feedShowsMyGroupsTopicsAndOpensOne() throws Exception {
        // Ann joins only the first group, so the "Hidden" topic in the other group is the one the
        // feed must leave out, which is why exactly one row is expected.
        String java = server.addGroup("Java 学习", "小组", 0, bob);
        String other = server.addGroup("Other", "小组", 0, bob);
        server.addMember(java, ann);
        server.addTopic(java, bob, "Streams", "Lazy or not?");
        server.addTopic(other, bob, "Hidden", "Not in my groups");
        // Login comes after seeding, so the tab loads a feed that already holds both topics.
        login(ann, "ann");

        ContainerFragmentActivity activity = Robolectric.buildActivity(ContainerFragmentActivity.class,
                new Intent().putExtra("class", AttentionTabFragment.class.getName())).setup().get();
        // The feed list carries header views, so its adapter is a HeaderViewListAdapter that must
        // be unwrapped to reach the GroupActionAdapter; findFirst().get() throws if no such list
        // exists.
        List<ListView> lists = new ArrayList<ListView>();
        collect(activity.getWindow().getDecorView(), ListView.class, lists);
        ListAdapter feed = lists.stream().map(ListView::getAdapter).filter(a -> a instanceof HeaderViewListAdapter)
                .map(a -> ((HeaderViewListAdapter) a).getWrappedAdapter())
                .filter(a -> a instanceof GroupActionAdapter).findFirst().get();
        // The feed fills in the background, so the count is only checked once it has become
        // positive.
        await(() -> feed.getCount() > 0);
        assertEquals(1, feed.getCount());
        // A null convertView makes the adapter build a fresh row that can be inspected without the
        // list having laid it out.
        View row = feed.getView(0, null, lists.get(0));
        assertEquals("bob", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Streams", ((TextView) row.findViewById(R.id.tvTopicTitle)).getText().toString());

        // The click goes to the title view of the row, which is what starts the topic body screen.
        row.findViewById(R.id.tvTopicTitle).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicBodyActivity.class.getName(), opened.getComponent().getClassName());
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class, opened).setup().get();
        // The topic body loads in the background, so its text is awaited before the title is
        // checked.
        await(() -> screenText(body).contains("Lazy or not?"));
        assertTrue(screenText(body).contains("Streams"));
    }

    /** J39: the feed's pages reach down to the title at the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void feedPagesReachTheScreensFoot() throws Exception {
        login(ann, "ann");
        ContainerFragmentActivity activity = Robolectric.buildActivity(ContainerFragmentActivity.class,
                new Intent().putExtra("class", AttentionTabFragment.class.getName())).setup().get();
        // Running the main looper's pending tasks lets layout finish before any position is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View pager = activity.findViewById(R.id.fragmentPager);
        View screen = activity.findViewById(android.R.id.content);
        // Positions are taken in window coordinates so the two bottoms can be compared directly:
        // for example, with content at y=24 and height 616, the pager's top plus its height plus
        // the title's height must equal 640.
        int[] at = new int[2], content = new int[2];
        pager.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + pager.getHeight() + activity.findViewById(R.id.tvTitle).getHeight());
    }

    /** J39: the feed opened while the server is out of reach offers a retry that can be seen and tapped. */
    @Test
    public void feedThatFailedToLoadOffersARetry() throws Exception {
        login(ann, "ann");
        // The server stops before the screen is built, so the very first feed request fails.
        server.stop();
        ContainerFragmentActivity activity = Robolectric.buildActivity(ContainerFragmentActivity.class,
                new Intent().putExtra("class", AttentionTabFragment.class.getName())).setup().get();
        List<View> retries = new ArrayList<View>();
        // More than one view can carry the reload id, so every view is collected and filtered, and
        // the list is cleared on each poll so stale views do not pile up; isShown needs the view
        // and all its ancestors to be visible.
        await(() -> {
            retries.clear();
            collect(activity.getWindow().getDecorView(), View.class, retries);
            retries.removeIf(v -> v.getId() != R.id.viewReload);
            return retries.stream().anyMatch(View::isShown);
        });
        View retry = retries.stream().filter(View::isShown).findFirst().get();
        // Non-empty text and a positive height are what make the retry both readable and tappable.
        assertTrue(retry instanceof TextView && ((TextView) retry).getText().length() > 0 && retry.getHeight() > 0);
    }
}
