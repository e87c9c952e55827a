/*
 * Runs the forward flow end to end under Robolectric against a stub backend. A course page in the
 * web app viewer, or a reminder, starts the forward screen; each test picks one destination and
 * checks the request sent, the stored result or the chat messages. No activity launches another
 * here: helpers take each started intent from the shadow, build the next activity from it by hand,
 * and return results through receiveResult as the system would. setUp starts the backend, points
 * the API property at it and logs the user in, and tearDown resets the chat client and stops the
 * server. Singletons such as GroupManager, the chat client and the contact store outlive a single
 * test, which is why setUp clears the group cache and some lookups search by name.
 */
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
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.SearchBaseActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupSelectorActivity;
import com.elnoren.mobile.group.branch.GroupSelectorSearchActivity;
import com.elnoren.mobile.group.dao.ForwardHistoryDao;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.mobile.note.widget.RemindAttachmentView;
import com.elnoren.mobile.reminder.ReminderJumper;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.stub.backend.BackendServer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Job 95: a course page's FORWORD_COURSE_INFO call (or a reminder's forward) opens the forward
 * screen, and the item goes to each forward option: groups, a notebook, a chat, classes and other
 * apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    /**
     * A fresh backend is started for each test in setUp and stopped in tearDown.
     */
    private BackendServer server;
    /**
     * The uid the backend gave user ann; request parameters, group owners and local history are
     * compared with it.
     */
    private String ann;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        // Set before any activity is built, so the app sends its requests to this test's backend.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        ann = server.getUser("ann").getString("uid");
        UserInfo user = new UserInfo();
        user.setId(ann);
        user.setName("ann");
        // Logs in locally with the backend's uid, so requests from the app carry the same user the
        // backend seeded.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        // Clears the cached groups, so a picker loads them from this test's backend instead of
        // reusing a previous test's list.
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @After
    public void tearDown() {
        // Resets the chat client so conversations and login from this test do not carry into the
        // next.
        EMClient.getInstance().reset();
        server.stop();
    }

    /**
     * Unlike a plain sleep loop, each pass idles the main looper. Adapter updates and results
     * posted by background work therefore run while the test waits; it gives up after 1400 tries
     * of 25 ms.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void coursePageForwardsCourseToGroup() throws Exception {
        // A second group, so the pick has to land on the right row.
        server.addGroup("Maths club", "小组", 0, ann);
        String readers = server.addGroup("Readers", "小组", 0, ann);

        // The course page's forward call opens the forward screen; the user writes a line and
        // picks 小组, then Readers among the groups.
        final ForwardActivity activity = forwardFromCoursePage();
        // The first EditText in the forward screen's tree is taken as the words field.
        find(activity.getWindow().getDecorView(), EditText.class).setText("Worth joining");
        GroupSelectorActivity selector = pickGroups(activity);
        ListView list = find(selector.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 3); // 搜索 and the two groups
        // Position 2 is Readers: position 0 is the search row and position 1 is Maths club.
        assertEquals("Readers", list.getAdapter().getItem(2));
        // A quick double tap forwards once.
        list.performItemClick(null, 2, 2);
        // Both taps come before any result reaches the forward screen; the count of forward
        // requests below must still be one.
        list.performItemClick(null, 2, 2);
        returnResult(selector, activity);
        await(activity::isFinishing);
        assertEquals(1, server.getReceived().stream().filter(r -> r.path.equals("/apis/forward")).count());

        // Takes the last request sent to the forward path.
        BackendServer.Request sent = forwardSent();
        assertEquals(ann, sent.params.get("uid"));
        assertTrue(sent.body, sent.body.contains("Worth joining"));
        // The source and destination travel as JSON text in separate parts of a multipart body.
        JSONObject source = new JSONObject(part(sent.body, "sourceInfo"));
        // These are the exact codes the backend receives; the notebook test expects destination
        // type 2 instead of 1.
        assertEquals(21, source.getInt("sourceType"));
        assertEquals("Algebra I", source.getJSONObject("courseInfoBean").getString("name"));
        JSONObject destination = new JSONObject(part(sent.body, "destinationInfo"));
        assertEquals(1, destination.getInt("type"));
        // Only the picked group may be listed, not Maths club.
        JSONArray circles = destination.getJSONArray("source_circles");
        assertEquals(1, circles.length());
        assertEquals(readers, circles.getJSONObject(0).getString("circleId"));

        // The group is kept as a recent forward target of the user.
        ForwardHistory history = new ForwardHistoryDao(activity).find(ann, readers, 1);
        assertNotNull(history);

        // The group's topic list shows the forward.
        TopicListActivity topics = topicsOf(readers);
        ListView topicList = find(topics.getWindow().getDecorView(), ListView.class);
        // topicsOf has already waited for the single topic, so item 0 is the forward.
        Topic topic = (Topic) topicList.getAdapter().getItem(0);
        assertEquals("Worth joining", topic.getContent());
        // The course travels as the topic's attachment and names the topic.
        assertEquals("Algebra I", topic.getTitle());
        assertEquals("Algebra I", topic.getAttachment().get(0).getAtt_lesson().getName());
    }

    /** J95: a reminder goes to the group found by the group picker's search. */
    @Test
    public void reminderForwardedWithoutWordsIsTheGroupTopic() throws Exception {
        server.addGroup("Maths club", "小组", 0, ann);
        String readers = server.addGroup("Readers", "小组", 0, ann);
        ForwardActivity activity = forwardReminder();
        GroupSelectorActivity selector = pickGroups(activity);
        ListView list = find(selector.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter().getCount() == 3);
        // Position 0 is the search row; tapping it makes the selector start the search screen.
        list.performItemClick(null, 0, 0); // 搜索
        Intent searchIntent = shadowOf(selector).getNextStartedActivity();
        GroupSelectorSearchActivity search = Robolectric.buildActivity(GroupSelectorSearchActivity.class, searchIntent).setup().get();
        EditText keyword = search.findViewById(R.id.et_keyword);
        await(keyword::isEnabled); // once the search history has loaded
        // Typing filters the list; idling the main looper lets the result list refresh before it
        // is read.
        keyword.setText("Read");
        shadowOf(Looper.getMainLooper()).idle();
        // The results live in the search screen's first fragment.
        ListView found = find(search.getSupportFragmentManager().getFragments().get(0).getView(), ListView.class);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        // Feeds the search's result back to the group picker, which must then finish with that
        // group for returnResult to pass on.
        shadowOf(selector).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        returnResult(selector, activity);
        await(activity::isFinishing);

        TopicListActivity topics = topicsOf(readers);
        ListView topicList = find(topics.getWindow().getDecorView(), ListView.class);
        Topic topic = (Topic) topicList.getAdapter().getItem(0);
        // With no words typed, the topic is titled with the reminder's text.
        assertEquals("Buy milk", topic.getTitle());
        assertEquals("Buy milk", topic.getAttachment().get(0).getAtt_remind().getRemindContent());

        // The topic's screen shows the reminder's card.
        shadowOf(topicList).performItemClick(0);
        // Tapping the topic starts the topic screen; the test builds it from the started intent.
        TopicBodyActivity body = Robolectric.buildActivity(TopicBodyActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RemindAttachmentView card = find(body.getWindow().getDecorView(), RemindAttachmentView.class);
        // find returns null when no card exists, hence the null check before isShown.
        assertTrue(card != null && card.isShown());
        assertEquals("Buy milk", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** J95: the group picker's search opened with a keyword lists only the groups it finds. */
    @Test
    public void groupSearchOpenedWithAKeywordListsItsGroups() throws Exception {
        server.addGroup("Maths club", "小组", 0, ann);
        server.addGroup("Readers", "小组", 0, ann);
        // Opening the search with the keyword extra must filter without any typing.
        GroupSelectorSearchActivity search = Robolectric.buildActivity(GroupSelectorSearchActivity.class,
                new Intent().putExtra(SearchBaseActivity.EXTRA_KEYWORD, "Read")).setup().get();
        EditText keyword = search.findViewById(R.id.et_keyword);
        // Waits for both the field to be enabled and the group cache to load before counting
        // results.
        await(() -> keyword.isEnabled() && GroupManager.getInstance(search).isLoaded());
        ListView found = find(search.getSupportFragmentManager().getFragments().get(0).getView(), ListView.class);
        assertEquals(1, found.getAdapter().getCount());
    }

    /** J95: a group the user was invited to on another phone is offered on the next forward (the picker listed the groups of its first opening). */
    @Test
    public void groupInvitedToElsewhereIsOfferedOnTheNextForward() throws Exception {
        server.addGroup("Readers", "小组", 0, ann);
        // Chess belongs to a new user bob, created with ann's fid; ann is not a member yet.
        String chess = server.addGroup("Chess", "小组", 0, server.addUser("bob", "secret", server.getUser("ann").getString("fid")));
        GroupSelectorActivity first = pickGroups(forwardReminder());
        ListView offered = find(first.getWindow().getDecorView(), ListView.class);
        // Two rows: the search row and Readers.
        await(() -> offered.getAdapter().getCount() == 2);
        // Finishing without returning a result stands for pressing Back.
        first.finish(); // Back

        // Changes membership only on the backend, so the app has to load the groups again to see
        // Chess.
        server.addMember(chess, ann); // bob's invite on his phone
        ListView list = find(pickGroups(forwardReminder()).getWindow().getDecorView(), ListView.class);
        // Three rows mean the second forward offers Chess as well.
        await(() -> list.getAdapter().getCount() == 3);
    }

    /** J95: a forward sent while the phone turns closes the screen (it stayed open on the groups, so a second tap forwarded again). */
    @Test
    public void forwardSentWhileThePhoneTurnsClosesTheScreen() throws Exception {
        server.addGroup("Readers", "小组", 0, ann);
        // The reminder forward starts the forward screen from the application context. The
        // controller is kept so the same screen can be rotated later.
        new ReminderJumper().forwardRemind(RuntimeEnvironment.getApplication(),
                new RemindBean(1, 1L, System.currentTimeMillis() + 3600000L, 0L, "Buy milk", 0));
        org.robolectric.android.controller.ActivityController<ForwardActivity> controller = Robolectric.buildActivity(ForwardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        GroupSelectorActivity selector = pickGroups(controller.get());
        ListView list = find(selector.getWindow().getDecorView(), ListView.class);
        // Two rows: the search row and Readers.
        await(() -> list.getAdapter().getCount() == 2);
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        // Holds the backend's answer to the forward path: arrived opens when the request comes in,
        // and the answer is sent once release is counted down.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/forward", arrived);
        // Position 1 is Readers.
        list.performItemClick(null, 1, 1);
        returnResult(selector, controller.get());
        // Blocks until the request has reached the backend, so the rotation happens while the
        // forward is in flight.
        arrived.await();
        android.content.res.Configuration turned = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange may recreate the activity; shown is the instance in place after the
        // turn, and the assertion checks that one.
        ForwardActivity shown = controller.configurationChange(turned).get();
        release.countDown();
        // The toast shows once the held answer has been processed.
        await(() -> "转发成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(shown.isFinishing());
    }

    /** J95: a course goes to a notebook picked in the notebook picker: the user's note there holds it. */
    @Test
    public void coursePageForwardsCourseToNotebook() throws Exception {
        ForwardActivity activity = forwardFromCoursePage();
        find(activity.getWindow().getDecorView(), EditText.class).setText("Read later");
        // The option is found by its label in the forward screen's row.
        option(activity, "笔记本").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        NoteBookSelectorActivity notebooks = Robolectric.buildActivity(NoteBookSelectorActivity.class, started).setup().get();
        ListView books = notebooks.findViewById(R.id.lvNoteBook);
        shadowOf(books).performItemClick(1); // the root, below the search row
        // Returns the notebook pick to the forward screen, which then sends the forward and
        // closes.
        shadowOf(activity).receiveResult(started, shadowOf(notebooks).getResultCode(), shadowOf(notebooks).getResultIntent());
        await(activity::isFinishing);

        JSONObject destination = new JSONObject(part(forwardSent().body, "destinationInfo"));
        assertEquals(2, destination.getInt("type"));
        // The note is looked up on the backend by the uuid in the destination's first circle.
        JSONObject note = server.getNote(destination.getJSONArray("source_circles").getJSONObject(0).getString("uuid"));
        assertEquals("Algebra I", note.getString("title"));
        assertEquals("Read later", note.getString("content"));
        assertEquals("Algebra I", note.getJSONArray("attachment").getJSONObject(0).getJSONObject("att_lesson").getString("name"));
    }

    /** J95: a course goes to a chat picked among the user's chats: the chat's screen sends the words and the course's card. */
    @Test
    public void coursePageForwardsCourseToChat() throws Exception {
        // Chat must be signed in before the forward, since the chat screen sends through the chat
        // client.
        signInToChat();
        ContactPersonInfo bob = new ContactPersonInfo();
        bob.setUid("2002");
        bob.setName("Bob");
        // Bob is stored as a local contact, so the chat choices offer a row named Bob.
        ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).insertPerson(bob);
        ForwardActivity activity = forwardFromCoursePage();
        find(activity.getWindow().getDecorView(), EditText.class).setText("Worth joining");
        option(activity, "聊天").performClick();
        // The chat choices appear as the items of the latest alert dialog.
        List<CharSequence> chats = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(chats.indexOf("Bob")); // group chats of earlier tests may come first
        // Building the chat screen from its started intent is what lets it send the words and the
        // card.
        Robolectric.buildActivity(ChattingActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertTrue(activity.isFinishing());

        // The words come first and the course card second.
        await(() -> EMClient.getInstance().chatManager().getConversation("2002") != null
                && EMClient.getInstance().chatManager().getConversation("2002").getAllMessages().size() == 2);
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("2002").getAllMessages();
        assertEquals("Worth joining", ((EMTextMessageBody) sent.get(0).getBody()).getMessage());
        assertCourseCard(sent.get(1));
    }

    /** J95: a course goes, through 更多, to classes picked in the class picker: each class's chat gets its card. */
    @Test
    public void coursePageForwardsCourseToClasses() throws Exception {
        signInToChat();
        // All six server URLs are set to null before the account is saved.
        ServerConfig.setUrls(null, null, null, null, null, null);
        // Saves an account with uid 22, matching the userid of the course record below, so the
        // class picker can list that course's classes.
        AccountStore.saveUserFile(RuntimeEnvironment.getApplication(), ApiClient.parseUser(new JSONObject().put("uid", "22")
                .put("uname", "ann").put("roleid", "1").toString(), RuntimeEnvironment.getApplication()));
        // One course with two classes, whose chat ids are the conversations checked at the end.
        server.addRecord("/gas/mycourses", new JSONObject().put("id", "501").put("name", "Physics").put("userid", "22")
                .put("role", "1").put("clazz", new JSONObject().put("data", new JSONArray()
                        .put(new JSONObject().put("id", "71").put("name", "Class A").put("chatid", "3000071"))
                        .put(new JSONObject().put("id", "72").put("name", "Class B").put("chatid", "3000072")))));
        ForwardActivity activity = forwardFromCoursePage();
        pickMore(activity, "班级");
        // The class picker starts only after later looper work, so the test waits for the intent
        // instead of reading it at once.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ClazzSelectorActivity classes = Robolectric.buildActivity(ClazzSelectorActivity.class, started).setup().get();
        classes.findViewById(R.id.btnLeft2).performClick(); // 全选
        // Confirms the selection; the result is then handed to the forward screen by hand.
        classes.findViewById(R.id.btnRight).performClick();
        shadowOf(activity).receiveResult(started, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        assertTrue(activity.isFinishing());

        // Each class chat must get exactly one message, the course card.
        for (String chat : new String[] {"3000071", "3000072"}) {
            await(() -> EMClient.getInstance().chatManager().getConversation(chat) != null
                    && EMClient.getInstance().chatManager().getConversation(chat).getAllMessages().size() == 1);
            assertCourseCard(EMClient.getInstance().chatManager().getConversation(chat).getAllMessages().get(0));
        }
        // Clears the saved account so later tests do not run with it.
        AccountStore.saveUserFile(RuntimeEnvironment.getApplication(), null);
    }

    /** J95: other apps, picked in 更多, offer WeChat, its moments and QQ; the next forward shows them first in the row. */
    @Test
    public void coursePageSharesCourseWithOtherApps() throws Exception {
        ForwardActivity activity = forwardFromCoursePage();
        pickMore(activity, "其他应用");
        // Other apps are offered in a popup, not in a new activity.
        PopupWindow apps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = find(apps.getContentView(), GridView.class);
        // Three entries are expected, with the first one at position 0.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("微信", grid.getAdapter().getItem(0));
        grid.performItemClick(null, 0, 0);
        // Here no WeChat is installed: the share says so and the forward screen stays.
        assertEquals(" 分享出错了", ShadowToast.getTextOfLatestToast());
        // A failed share must leave the forward screen open.
        assertTrue(!activity.isFinishing());

        // A new forward screen is opened; its first option header must now be the one picked last
        // time.
        ForwardHeaderView first = find(forwardFromCoursePage().getWindow().getDecorView(), ForwardHeaderView.class);
        assertEquals("其他应用", first.getOption());
    }

    /**
     * Resets the client, then logs in as ann. The callbacks are empty, so the login outcome is not
     * checked here; the later awaits on conversations wait for the client instead.
     */
    private void signInToChat() {
        EMClient.getInstance().reset();
        EMClient.getInstance().login(ann, "secret", new com.hyphenate.EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * The card travels as JSON text in the message's attachment attribute; its type and fields
     * must match the course the page sent.
     */
    private static void assertCourseCard(EMMessage message) throws Exception {
        JSONObject card = new JSONObject(message.getStringAttribute("attachment", null));
        assertEquals(15, card.getInt("attachmentType"));
        assertEquals("Algebra I", card.getJSONObject("att_chat_course").getString("title"));
        assertEquals("http://course.example/42", card.getJSONObject("att_chat_course").getString("url"));
    }

    /** The course page in the web app viewer calls the JS bridge to forward its course; the forward screen opens. */
    private ForwardActivity forwardFromCoursePage() {
        // The viewer loads the backend's course page with the client tool flag set to 1.
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(server.getBaseUrl() + "/webapp/course.html");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class);
        page.putExtra("webViewerParams", params);
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is taken as the first child of the wv_ccs container.
        WebView web = (WebView) ((ViewGroup) viewer.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(web).getJavascriptInterface(
                WebAppViewerFragment.JS_INTERFACE_NAME)).postNotification("FORWORD_COURSE_INFO",
                "{\"name\":\"Algebra I\",\"uname\":\"Prof. Li\",\"surl\":\"http://course.example/42\"}");
        // Idling runs the bridge's posted handling, which starts the forward screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent forward = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        return Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
    }

    /** The option's entry in the forward screen's row. */
    private static ForwardHeaderView option(ForwardActivity activity, String name) {
        // Collects every option header in view order and returns the first one whose label
        // matches. If none does, it throws an AssertionError naming the missing option.
        List<ForwardHeaderView> row = findAll(activity.getWindow().getDecorView(), ForwardHeaderView.class, new ArrayList<>());
        for (ForwardHeaderView header : row) {
            if (name.equals(header.getOption())) {
                return header;
            }
        }
        throw new AssertionError(name + " is not in the row");
    }

    /** Taps 小组 and opens the group picker it starts. */
    private static GroupSelectorActivity pickGroups(ForwardActivity activity) {
        option(activity, "小组").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Fails at once if the tap started something other than the group picker.
        assertEquals(GroupSelectorActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GroupSelectorActivity.class, started).setup().get();
    }

    /** Hands the group picker's result to the forward screen, as the system does once it closes. */
    private static void returnResult(GroupSelectorActivity selector, ForwardActivity activity) {
        // The picker must already have finished with a result; its own intent is passed as the
        // request intent, as the system would.
        assertTrue(selector.isFinishing());
        shadowOf(activity).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** Taps 更多 and picks the option in the list it opens; the pick goes back to the forward screen. */
    private static void pickMore(ForwardActivity activity, String name) {
        // The first Button in the forward screen's tree is taken as the more button.
        find(activity.getWindow().getDecorView(), android.widget.Button.class).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        ForwardOptionSortActivity more = Robolectric.buildActivity(ForwardOptionSortActivity.class, started).setup().get();
        ListView list = more.findViewById(R.id.listView);
        // Walks every row and clicks each one whose option matches; more must finish after the
        // click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ForwardOption) list.getAdapter().getItem(i)).getOption())) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertTrue(more.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        // Lets the forward screen act on the pick before the caller looks for what it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the last request sent to the forward path, and fails the test if there was none.
     */
    private BackendServer.Request forwardSent() {
        BackendServer.Request sent = null;
        for (BackendServer.Request r : server.getReceived()) {
            if (r.path.equals("/apis/forward")) {
                sent = r;
            }
        }
        assertNotNull(sent);
        return sent;
    }

    private static ForwardActivity forwardReminder() {
        // The reminder is due one hour (3600000 ms) from now; the forward screen is built from the
        // intent it starts.
        new ReminderJumper().forwardRemind(RuntimeEnvironment.getApplication(),
                new RemindBean(1, 1L, System.currentTimeMillis() + 3600000L, 0L, "Buy milk", 0));
        Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
    }

    /** The topic list of the group, once it shows the one topic the forward made. */
    private static TopicListActivity topicsOf(String groupId) throws InterruptedException {
        // Only the group's id is set; the topic list loads the rest from the backend.
        Group group = new Group();
        group.setId(groupId);
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class,
                new Intent().putExtra("groupInfo", group)).setup().get();
        // Waits until exactly one topic shows, so callers can read item 0 as the forward.
        await(() -> find(topics.getWindow().getDecorView(), ListView.class).getAdapter().getCount() == 1);
        return topics;
    }

    /** The value of the named part of a multipart body. */
    private static String part(String body, String name) {
        // Finds the part's name="…" header, then the blank line after it; adding 4 skips the CRLF
        // CRLF. The value runs up to the next CRLF followed by the boundary dashes. For example,
        // name="sourceInfo" followed by CRLF CRLF {…} CRLF --b yields {…}.
        int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
        return body.substring(start, body.indexOf("\r\n--", start));
    }

    /**
     * Depth-first search in pre-order: the root itself is returned if it matches, otherwise the
     * first match among the children in order. It returns null when nothing matches.
     */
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

    /**
     * Adds every match in pre-order, root before its children, to out and returns that same list.
     */
    private static <T extends android.view.View> List<T> findAll(android.view.View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                findAll(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }
}
