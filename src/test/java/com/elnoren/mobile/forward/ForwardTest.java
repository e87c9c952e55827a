package com.elnoren.mobile.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.dao.ForwardHistoryDao;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.widget.RemindAttachmentView;
import com.elnoren.mobile.reminder.ReminderJumper;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Job 95: a course page's FORWORD_COURSE_INFO call opens the forward screen, the user picks one of
 * their groups, and the course goes to the back end's forward endpoint under that group.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    private BackendServer server;
    private String ann;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        ann = server.getUser("ann").getString("uid");
        UserInfo user = new UserInfo();
        user.setId(ann);
        user.setName("ann");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void coursePageForwardsCourseToGroup() throws Exception {
        server.addGroup("Maths club", "小组", 0, ann);
        String readers = server.addGroup("Readers", "小组", 0, ann);

        // The course page in the web app viewer calls the JS bridge.
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(server.getBaseUrl() + "/webapp/course.html");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class);
        page.putExtra("webViewerParams", params);
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) ((ViewGroup) viewer.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(web).getJavascriptInterface(
                WebAppViewerFragment.JS_INTERFACE_NAME)).postNotification("FORWORD_COURSE_INFO",
                "{\"name\":\"Algebra I\",\"uname\":\"Prof. Li\",\"surl\":\"http://course.example/42\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent forward = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());

        // The forward screen lists the user's groups; the user writes a line and picks Readers.
        final ForwardActivity activity = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
        final ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Readers", list.getAdapter().getItem(1));
        find(activity.getWindow().getDecorView(), EditText.class).setText("Worth joining");
        // A quick double tap forwards once.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);
        await(activity::isFinishing);
        assertEquals(1, server.getReceived().stream().filter(r -> r.path.equals("/apis/forward")).count());

        BackendServer.Request sent = null;
        for (BackendServer.Request r : server.getReceived()) {
            if (r.path.equals("/apis/forward")) {
                sent = r;
            }
        }
        assertNotNull(sent);
        assertEquals(ann, sent.params.get("uid"));
        assertTrue(sent.body, sent.body.contains("Worth joining"));
        JSONObject source = new JSONObject(part(sent.body, "sourceInfo"));
        assertEquals(21, source.getInt("sourceType"));
        assertEquals("Algebra I", source.getJSONObject("courseInfoBean").getString("name"));
        JSONObject destination = new JSONObject(part(sent.body, "destinationInfo"));
        assertEquals(1, destination.getInt("type"));
        JSONArray circles = destination.getJSONArray("source_circles");
        assertEquals(1, circles.length());
        assertEquals(readers, circles.getJSONObject(0).getString("circleId"));

        // The group is kept as a recent forward target of the user.
        ForwardHistory history = new ForwardHistoryDao(activity).find(ann, readers, 1);
        assertNotNull(history);

        // The group's topic list shows the forward.
        TopicListActivity topics = topicsOf(readers);
        ListView topicList = find(topics.getWindow().getDecorView(), ListView.class);
        Topic topic = (Topic) topicList.getAdapter().getItem(0);
        assertEquals("Worth joining", topic.getContent());
        // The course travels as the topic's attachment and names the topic.
        assertEquals("Algebra I", topic.getTitle());
        assertEquals("Algebra I", topic.getAttachment().get(0).getAtt_lesson().getName());
    }

    @Test
    public void reminderForwardedWithoutWordsIsTheGroupTopic() throws Exception {
        String readers = server.addGroup("Readers", "小组", 0, ann);
        new ReminderJumper().forwardRemind(RuntimeEnvironment.getApplication(),
                new RemindBean(1, 1L, System.currentTimeMillis() + 3600000L, 0L, "Buy milk", 0));
        Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ForwardActivity activity = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
        final ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        await(activity::isFinishing);

        TopicListActivity topics = topicsOf(readers);
        ListView topicList = find(topics.getWindow().getDecorView(), ListView.class);
        Topic topic = (Topic) topicList.getAdapter().getItem(0);
        assertEquals("Buy milk", topic.getTitle());
        assertEquals("Buy milk", topic.getAttachment().get(0).getAtt_remind().getRemindContent());

        // The topic's screen shows the reminder's card.
        shadowOf(topicList).performItemClick(0);
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RemindAttachmentView card = find(body.getWindow().getDecorView(), RemindAttachmentView.class);
        assertTrue(card != null && card.isShown());
        assertEquals("Buy milk", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** J95: a group the user was invited to on another phone is offered on the next forward (the picker listed the groups of its first opening). */
    @Test
    public void groupInvitedToElsewhereIsOfferedOnTheNextForward() throws Exception {
        server.addGroup("Readers", "小组", 0, ann);
        String chess = server.addGroup("Chess", "小组", 0, server.addUser("bob", "secret", server.getUser("ann").getString("fid")));
        ForwardActivity first = forwardReminder();
        ListView offered = find(first.getWindow().getDecorView(), ListView.class);
        await(() -> offered.getAdapter().getCount() == 1);
        first.finish(); // Back

        server.addMember(chess, ann); // bob's invite on his phone
        ListView list = find(forwardReminder().getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 2);
    }

    /** J95: a forward sent while the phone turns closes the screen (it stayed open on the groups, so a second tap forwarded again). */
    @Test
    public void forwardSentWhileThePhoneTurnsClosesTheScreen() throws Exception {
        server.addGroup("Readers", "小组", 0, ann);
        new ReminderJumper().forwardRemind(RuntimeEnvironment.getApplication(),
                new RemindBean(1, 1L, System.currentTimeMillis() + 3600000L, 0L, "Buy milk", 0));
        org.robolectric.android.controller.ActivityController<ForwardActivity> controller = Robolectric.buildActivity(ForwardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ListView list = find(controller.get().getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 1);
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/forward", arrived);
        list.performItemClick(null, 0, 0);
        arrived.await();
        android.content.res.Configuration turned = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        ForwardActivity shown = controller.configurationChange(turned).get();
        release.countDown();
        await(() -> "转发成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(shown.isFinishing());
    }

    private static ForwardActivity forwardReminder() {
        new ReminderJumper().forwardRemind(RuntimeEnvironment.getApplication(),
                new RemindBean(1, 1L, System.currentTimeMillis() + 3600000L, 0L, "Buy milk", 0));
        Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
    }

    /** The topic list of the group, once it shows the one topic the forward made. */
    private static TopicListActivity topicsOf(String groupId) throws InterruptedException {
        Group group = new Group();
        group.setId(groupId);
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class,
                new Intent().putExtra("groupInfo", group)).setup().get();
        await(() -> find(topics.getWindow().getDecorView(), ListView.class).getAdapter().getCount() == 1);
        return topics;
    }

    /** The value of the named part of a multipart body. */
    private static String part(String body, String name) {
        int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
        return body.substring(start, body.indexOf("\r\n--", start));
    }

    private static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
