/*
 * Drives push handling and the message center end to end under Robolectric, against a stub backend
 * started fresh for each test. setUp signs a user in and registers a push handler. Tests then feed
 * pushes into the push manager: either full messages built by push, or id-only ones that the app
 * must fetch from records given to the server. The await helper polls a condition while draining
 * the main looper, because server answers arrive on background threads and only reach the UI
 * through posted callbacks. Screens are built with Robolectric and reached through findList and
 * the shadowed queue of started activities, then checked against stored profiles, notifications,
 * list rows and the requests the server received.
 */
package com.elnoren.mobile.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HeldAnswers;
import com.elnoren.mobile.app.ActivityHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.messagecenter.MessageCenterActivity;
import com.elnoren.mobile.messagecenter.MessageCategory;
import com.elnoren.mobile.messagecenter.MessageCenterDao;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.push.LoadingMessageBodyDlg;
import com.elnoren.mobile.push.PushManager2;
import com.elnoren.mobile.push.PushMessageHandler;
import com.elnoren.mobile.push.PushNotificationActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.stub.backend.BackendServer;
import com.gartetor.bookstore.document.BookInfo;
import com.qq.xg.PushMessageManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Push messages: stored, notified, opened; the message center lists them by category. */
@RunWith(RobolectricTestRunner.class)
public class PushAndMessageCenterTest {
    /**
     * Application context from Robolectric, used for the DAO, the session, the push manager and
     * system-service lookups, so the tests read the same stores the app code wrote through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stub backend, started anew in setUp and stopped in tearDown. Tests give it records and
     * message bodies, read getReceived for the requests the app made, or stop it early so the
     * app's requests fail.
     */
    private BackendServer server;
    /**
     * Id of the user signed in by setUp, taken from the server's user record; DAO queries and
     * request-parameter checks compare against it.
     */
    private String uid;

    /**
     * The order matters: the server must be up and its base URL published before sign-in and push
     * registration. Registering is what sends the device token to the addClient path that the
     * first test waits for.
     */
    @Before
    public void setUp() throws Exception {
        // Starts the backend with one user account; the user record is then looked up by the first
        // argument.
        server = BackendServer.start("ann", "secret", "Unit");
        ActivityHolder.getInstance().setActivity(null); // no screen that an earlier test left resumed is in front
        // Points the app's API base at this test's server; each test gets a new server and so a
        // new URL, so this must run after start.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // The record supplies the uid, puid and fid the session user is built from; fid becomes
        // the unit id, which the category tests copy onto cached categories.
        JSONObject record = server.getUser("ann");
        uid = record.getString("uid");
        UserInfo user = new UserInfo();
        user.setId(uid);
        user.setPuid(record.getString("puid"));
        user.setUnitId(record.getString("fid"));
        // Signing in makes this uid the owner of stored profiles; the DAO query in the first test
        // filters by it.
        LoginSession.getInstance(context).login(user, null);
        // What the app does once signed in: register for push with its message handler.
        PushManager2.getInstance().register(context, new PushMessageHandler());
    }

    /**
     * Stops the server after every test, including tests that already stopped it themselves.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition, sleeping 25 ms and then idling the main looper on each try, so
     * callbacks that background work posted to the main thread run and can change what the
     * condition sees. If the condition is still false after the last try, the final assertTrue
     * fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            // Idling after the sleep runs whatever the background threads queued on the main
            // looper during it; without this, UI-side results would wait until something else
            // idled the looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that turned true on the last idle still
        // passes.
        assertTrue(done.getAsBoolean());
    }

    /** Pushes an HTML message (type 8) of category 8 whose body the server keeps; returns its id. */
    private String push(String title, String html) throws Exception {
        // A random id per call keeps messages from different tests, and repeated pushes within one
        // test, from colliding in stored profiles or server bodies.
        String id = "msg-" + UUID.randomUUID();
        // The body is registered on the server under the same id before the push, because opening
        // the message fetches its body by id; the stored JSON wraps the HTML in a content field.
        server.addMessageBody(id, new JSONObject().put("content", html).toString());
        // The payload carries the full profile (category 8 with its name, type 8, unread flag and
        // send time), unlike the id-only type-30 pushes below, so the handler can store and notify
        // it without a fetch.
        JSONObject message = new JSONObject().put("id", id).put("cataid", 8).put("cataname", "School news")
                .put("typeid", 8).put("title", title).put("description", "Tap to read").put("unread", 1)
                .put("sendtime", System.currentTimeMillis());
        // Delivered straight to the push manager's receive callback as a JSON string.
        PushMessageManager.getInstance().onMessagePushed(context, message.toString());
        return id;
    }

    /**
     * Follows one message through storage, notification, device-token upload, tap, body loading
     * and finally sign-out.
     */
    @Test
    public void pushedMessageIsStoredNotifiedAndOpened() throws Exception {
        String id = push("Exam moved", "<p>Now on Friday</p>");
        // OR-ing over every profile in category 8 for this uid makes the check independent of row
        // order and of other stored messages.
        boolean stored = false;
        for (MessageProfile profile : new MessageCenterDao(context).queryProfilesByCataAndUid(8, uid)) {
            stored |= profile.getId().equals(id);
        }
        assertTrue(stored);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 relies on this being the only notification posted in the test; the notification
        // title is the category name, not the message title.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("School news", notification.extras.getString(Notification.EXTRA_TITLE));
        // Registering uploaded the device token for the signed-in user.
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/push/addClient")
                && uid.equals(r.params.get("uid")) && !r.params.get("token").isEmpty()));

        // Sending the content intent stands in for a tap; idling afterwards lets the started
        // activity be recorded on the application's shadow.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent loading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingMessageBodyDlg.class.getName(), loading.getComponent().getClassName());

        // The loading dialog is built from the intent the tap started, so it receives the pushed
        // message; setup takes it through create, start and resume, and the body request starts
        // from there.
        LoadingMessageBodyDlg dialog = Robolectric.buildActivity(LoadingMessageBodyDlg.class, loading).setup().get();
        // The dialog finishes once it has the body and has started the next screen; waiting on
        // isFinishing covers the network round trip.
        await(dialog::isFinishing);
        Intent viewer = shadowOf(dialog).getNextStartedActivity();
        // The viewer's HTML must equal the content field that push stored on the server for this
        // id.
        assertEquals("<p>Now on Friday</p>",
                ((com.elnoren.mobile.webapp.WebViewerParams) viewer.getParcelableExtra("webViewerParams")).getHtml());

        LoginSession.getInstance(context).logout(); // signing out takes the device token back from the user
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/push/cancelClient")
                && uid.equals(r.params.get("uid")) && !r.params.get("token").isEmpty()));
    }

    /** J53: a pushed message whose body is on its way when the phone is turned opens once, not once for each screen. */
    @Test
    public void messageTurnedWhileItsBodyLoadsOpensOnce() throws Exception {
        // Counts viewer launches when the loading screen is recreated while its body request is
        // held at the server.
        push("Exam moved", "<p>Now on Friday</p>");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent loading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // As used here, arrived is counted down when the body request reaches the server, and held
        // releases the answer; together they place the recreate between request and reply.
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch held = HeldAnswers.holdAnswer(server, "/apis/message/body", arrived);
        ActivityController<LoadingMessageBodyDlg> controller = Robolectric.buildActivity(LoadingMessageBodyDlg.class, loading).setup();
        // Waiting for arrival ensures the first instance's request is in flight before the
        // recreate, so the overlap is tested rather than left to timing.
        assertTrue(arrived.await(35, TimeUnit.SECONDS));
        controller.recreate(); // turned while the body is on its way
        held.countDown();
        // After recreate, controller.get() is the new instance, so the wait is on the screen that
        // replaced the turned one.
        await(controller.get()::isFinishing);
        int opened = 0;
        // Drains every activity started on the application since the loading intent was taken and
        // counts only those carrying viewer params; one launch per instance would make the count
        // 2.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened += started.hasExtra("webViewerParams") ? 1 : 0;
        }
        assertEquals(1, opened);
    }

    /** J53: a tapped push whose body is on its way shows a wait sign (the screen was blank white) until the body opens. */
    @Test
    public void pushTappedShowsAWaitSignWhileItsBodyLoads() throws Exception {
        push("Exam moved", "<p>Now on Friday</p>");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is held before the dialog is built, so its first layout happens while the
        // request is pending.
        CountDownLatch held = HeldAnswers.hold(server, "/apis/message/body");
        LoadingMessageBodyDlg dialog = Robolectric.buildActivity(LoadingMessageBodyDlg.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress view is expected as the first child of the first child of the content
        // frame; this depends on the dialog's layout keeping it there.
        View waiting = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // A non-zero height proves the view was laid out with space, not only marked visible.
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        // Releasing the hold and waiting for the dialog to finish keeps the pending request from
        // reaching into the next test.
        held.countDown();
        await(dialog::isFinishing);
    }

    @Test
    public void missingMessageBodyIsReported() throws Exception {
        // A profile whose id the server has no body for; the dialog is started with it directly as
        // the pushMessage extra, skipping push and notification.
        MessageProfile profile = new MessageProfile();
        profile.setId("gone");
        profile.setTypeid(8);
        Intent intent = new Intent(context, LoadingMessageBodyDlg.class).putExtra("pushMessage", profile);
        LoadingMessageBodyDlg dialog = Robolectric.buildActivity(LoadingMessageBodyDlg.class, intent).setup().get();
        await(dialog::isFinishing);
        // The dialog reports the missing body with a toast, and its text is matched exactly.
        assertEquals("消息不存在", ShadowToast.getTextOfLatestToast());
    }

    /** A type-6 message's body names a book by dxid; the book itself is loaded by that dxid and opened. */
    @Test
    public void typeSixMessageOpensTheBookItsDxidNames() throws Exception {
        // The message's body holds only a dxid, and a second body under that dxid holds the book's
        // fields, so the title can only arrive through a second fetch keyed by the dxid.
        server.addMessageBody("m6", new JSONObject().put("dxid", "dx9").toString());
        server.addMessageBody("dx9", new JSONObject().put("title", "Dune").put("author", "Herbert").toString());
        MessageProfile profile = new MessageProfile();
        profile.setId("m6");
        profile.setTypeid(6);
        Intent intent = new Intent(context, LoadingMessageBodyDlg.class).putExtra("pushMessage", profile);
        LoadingMessageBodyDlg dialog = Robolectric.buildActivity(LoadingMessageBodyDlg.class, intent).setup().get();
        await(dialog::isFinishing);
        // The next started activity carries the book as a Serializable extra whose title comes
        // from the second body.
        assertEquals("Dune", ((BookInfo) shadowOf(dialog).getNextStartedActivity().getSerializableExtra("bookInfo")).getTitle());
    }

    /** A type-30 push carries only an id: the message is fetched by it, then kept and notified. */
    @Test
    public void idOnlyPushIsFetchedAndStored() throws Exception {
        // The record the app fetches for id n30; it supplies the category id and title the push
        // lacks, and its body is a JSON string.
        server.addRecord("/apis/message/get", new JSONObject().put("id", "n30").put("cataid", 9).put("cataname", "Notices")
                .put("typeid", 30).put("title", "Library closed").put("body", "{\"noticeId\":5}")
                .put("description", "Closed on Monday").put("sendtime", System.currentTimeMillis()));
        // The push has no cataid or title, so the category-9 query below can only match after the
        // fetch has run and its result was stored.
        PushMessageManager.getInstance().onMessagePushed(context, new JSONObject().put("id", "n30").put("typeid", 30)
                .put("cataname", "Notices").put("description", "Closed on Monday").toString());
        // Polled because the fetch runs off the main thread; matched by title, which exists only
        // in the fetched record.
        await(() -> new MessageCenterDao(context).queryProfilesByCataAndUid(9, uid).stream()
                .anyMatch(p -> "Library closed".equals(p.getTitle())));
    }

    /** With a screen in front, a fetched notice is offered in a dialog instead of a notification. */
    @Test
    public void idOnlyPushWhileAScreenShowsOpensADialog() throws Exception {
        // Same fetched record as above, without description or send time.
        server.addRecord("/apis/message/get", new JSONObject().put("id", "n30").put("cataid", 9).put("cataname", "Notices")
                .put("typeid", 30).put("title", "Library closed").put("body", "{\"noticeId\":5}"));
        // Building and resuming a main screen puts an activity in front before the push arrives.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        PushMessageManager.getInstance().onMessagePushed(context, new JSONObject().put("id", "n30").put("typeid", 30)
                .put("cataname", "Notices").put("description", "Closed on Monday").toString());
        // The latest dialog must be the app's own dialog type and still showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomerDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** J53, J54: a notice offered in a dialog while the app is open is listed in the message center as one pushed in the background is. */
    @Test
    public void idOnlyPushShownInADialogIsListedInTheMessageCenter() throws Exception {
        // Category 9 is the only one on the server, so the center opens with one page and
        // openMessageList finds that page's list.
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 9).put("name", "Notices"));
        server.addRecord("/apis/message/get", new JSONObject().put("id", "n30").put("cataid", 9).put("cataname", "Notices")
                .put("typeid", 30).put("title", "Library closed").put("body", "{\"noticeId\":5}").put("sendtime", 1));
        Robolectric.buildActivity(MainTabActivity.class).setup();
        PushMessageManager.getInstance().onMessagePushed(context, new JSONObject().put("id", "n30").put("typeid", 30)
                .put("cataname", "Notices").put("description", "Closed on Monday").toString());
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomerDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss(); // 取消

        // One row with the fetched title shows the notice was stored when it was offered in the
        // dialog, not only when notified.
        ListView messages = openMessageList();
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("Library closed", ((TextView) messages.getAdapter().getView(0, null, messages).findViewById(android.R.id.text1)).getText().toString());
    }

    /** J53, J54: a notice that comes while the message center shows its category lists there as soon as its dialog is closed. */
    @Test
    public void idOnlyPushWhileTheMessageCenterIsOpenIsListedThere() throws Exception {
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 9).put("name", "Notices"));
        server.addRecord("/apis/message/get", new JSONObject().put("id", "n30").put("cataid", 9).put("cataname", "Notices")
                .put("typeid", 30).put("title", "Library closed").put("body", "{\"noticeId\":5}").put("sendtime", 1));
        // The list is opened first and checked empty, so a later row can only come from the push
        // that arrives while it is on screen.
        ListView messages = openMessageList();
        assertEquals(0, messages.getAdapter().getCount());
        PushMessageManager.getInstance().onMessagePushed(context, new JSONObject().put("id", "n30").put("typeid", 30)
                .put("cataname", "Notices").put("description", "Closed on Monday").toString());
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomerDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss(); // 取消
        // Idling after the dismiss lets any list refresh posted by it run before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("Library closed", ((TextView) messages.getAdapter().getView(0, null, messages).findViewById(android.R.id.text1)).getText().toString());
    }

    /** A plain push tapped while the app runs (the launcher at the task's root) shows its title and message. */
    @Test
    public void plainPushTappedWhileRunningShowsItsNotice() throws Exception {
        // The main screen is built and the activity manager's task list is faked with it as both
        // base and top, so the running-app state the click path can read shows the app running.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(context, MainTabActivity.class);
        task.topActivity = new ComponentName(context, MainTabActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Title and message with a null payload stand for a plain push carrying no app data.
        PushMessageManager.getInstance().onNotificationClicked(context, "T", "M", null);
        Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The notice screen receives the title and message unchanged as string extras.
        assertEquals(PushNotificationActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("T", notice.getStringExtra("title"));
        assertEquals("M", notice.getStringExtra("message"));
    }

    /** A resource push (type 33): tapping its notification opens the resource's page. */
    @Test
    public void resourcePushOpensTheResourcePage() throws Exception {
        // The resource details sit in a content object nested inside the body, and the body itself
        // is JSON stored as text.
        JSONObject content = new JSONObject().put("resTitle", "Doc").put("resUrl", "http://example.invalid/doc").put("activeId", "a1");
        server.addRecord("/apis/message/get", new JSONObject().put("id", "r33").put("cataid", 9).put("cataname", "Resources")
                .put("typeid", 33).put("title", "New resource").put("body", new JSONObject().put("content", content).toString()));
        PushMessageManager.getInstance().onMessagePushed(context, new JSONObject().put("id", "r33").put("typeid", 33)
                .put("cataname", "Resources").put("description", "See it").toString());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is awaited here because it can only be posted after the message fetch
        // completes.
        await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), viewer.getComponent().getClassName());
        // The tap starts the viewer directly, without the loading dialog, and its URL is the
        // resUrl from the nested content.
        assertEquals("http://example.invalid/doc", ((WebViewerParams) viewer.getParcelableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void messageTabOpensTheMessageCenterWithItsCategories() throws Exception {
        // Only category 8 is on the server, so the tab lists one row and the center has one page.
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 8).put("name", "School news"));
        // A type-32 message in category 8 with send time 1, pushed with full fields so no fetch is
        // needed; push then adds an HTML message with the current time, and the rows below show it
        // first and the group message second.
        PushMessageManager.getInstance().onMessagePushed(context, new JSONObject().put("id", "g32").put("typeid", 32)
                .put("cataid", 8).put("title", "Join request").put("sendtime", 1).toString());
        push("Sports results", "<p>We won</p>");

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Robolectric's TabHost keeps the tab buttons off the TabWidget, so the tab is chosen as a click would.
        main.setCurTab(MainTabActivity.TAB_MESSAGE);
        // The tab's fragment is looked up by the same tag constant used to pick the tab.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MESSAGE);
        ListView categories = findList(tab.getView());
        await(() -> categories.getAdapter().getCount() == 1);
        // Adapter items are the category names themselves, as the string comparison shows.
        assertEquals("School news", categories.getAdapter().getItem(0));
        // An item click with the row view stands in for a tap on the first category.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        Intent center = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), center.getComponent().getClassName());

        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class, center).setup().get();
        ViewPager pager = activity.findViewById(R.id.vpMessage);
        // The pager's adapter is set only once categories arrive, so both null and count are
        // checked.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // A further idle lets the first page's fragment create its list before findList walks the
        // pager.
        shadowOf(Looper.getMainLooper()).idle();
        ListView messages = findList(pager);
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("Sports results", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // A group message (type 32) opens the group messages, as its notification does.
        messages.performItemClick(messages.getAdapter().getView(1, null, messages), 1, 1);
        assertEquals(GroupMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main screen whose Message tab lists School news and Sports, Sports tapped. */
    private MainTabActivity sportsTappedOnTheMessageTab() throws Exception {
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 8).put("name", "School news"));
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 9).put("name", "Sports"));
        // Two categories in server order; the row at position 1 is clicked, so the intent started
        // from this screen carries that choice.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.setCurTab(MainTabActivity.TAB_MESSAGE);
        ListView categories = findList(main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MESSAGE).getView());
        // Waits for both rows before clicking, because the list fills from a background request.
        await(() -> categories.getAdapter().getCount() == 2);
        // Callers read the started intent from the returned screen's shadow.
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        return main;
    }

    /** J54: a category tapped on the Message tab (the second, Sports) is the one the message center opens on. */
    @Test
    public void categoryTappedOnTheMessageTabIsTheOneShown() throws Exception {
        MainTabActivity main = sportsTappedOnTheMessageTab();
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.vpMessage);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 means the pager opened on the tapped category rather than the first.
        assertEquals(1, pager.getCurrentItem());
    }

    /** J54: the Message tab picked again while the network is lost keeps the categories it listed. */
    @Test
    public void categoriesStayListedWhenTheirReloadFails() throws Exception {
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 8).put("name", "School news"));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.setCurTab(MainTabActivity.TAB_MESSAGE);
        ListView shown = findList(main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MESSAGE).getView());
        await(() -> shown.getAdapter().getCount() == 1);
        // Stopping the server after the first load makes the reload fail while the list already
        // holds one category.
        server.stop();
        main.setCurTab(MainTabActivity.TAB_MINE);
        main.setCurTab(MainTabActivity.TAB_MESSAGE); // the tab's page is made again
        ListView categories = findList(main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MESSAGE).getView());
        // The status text is the second child of the list's parent, the same spot the failure test
        // further down reads.
        TextView status = (TextView) ((ViewGroup) categories.getParent()).getChildAt(1);
        await(() -> "加载失败".equals(status.getText().toString()));
        // The new page's list still holds the category from before the failed reload.
        assertEquals(1, categories.getAdapter().getCount());
        assertEquals("School news", categories.getAdapter().getItem(0));
    }

    /** J54: the server's categories changed since the last open (School news, Clubs cached): each tab lists its own category's messages. */
    @Test
    public void categoriesChangedSinceTheLastOpenListTheirOwnMessages() throws Exception {
        // Two categories are cached for the user's unit: 8 is still on the server, 10 no longer
        // is, and 9 is new there.
        MessageCenterDao dao = new MessageCenterDao(context);
        for (Object[] cached : new Object[][]{{8, "School news"}, {10, "Clubs"}}) {
            MessageCategory category = new MessageCategory();
            category.setId((Integer) cached[0]);
            category.setName((String) cached[1]);
            category.setUnitId(LoginSession.getInstance(context).getUser().getUnitId());
            dao.insertCategory(category);
        }
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 8).put("name", "School news"));
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 9).put("name", "Sports"));
        // One message each into categories 9 and 10; with the server listing 8 and 9, the second
        // tab must show category 9's message, not the cached category 10's.
        for (Object[] message : new Object[][]{{9, "Sports results"}, {10, "Chess club"}}) {
            PushMessageManager.getInstance().onMessagePushed(context, new JSONObject().put("id", "m" + message[0])
                    .put("typeid", 8).put("cataid", message[0]).put("title", message[1]).put("sendtime", 1).toString());
        }
        MessageCenterActivity activity;
        synchronized (server) { // the server answers once the cached tabs' pages are laid out, as a phone's network does
            activity = Robolectric.buildActivity(MessageCenterActivity.class, new Intent(context, MessageCenterActivity.class)).setup().get();
        }
        ViewPager pager = activity.findViewById(R.id.vpMessage);
        ArrayList<View> tabs = new ArrayList<View>();
        // Waits until a Sports tab is in the view tree and the pager has two pages, which only
        // holds once the server's list has replaced the cached one.
        await(() -> {
            // findViewsWithText appends into the same list on each try; only emptiness is checked,
            // so repeated entries do not matter.
            activity.getWindow().getDecorView().findViewsWithText(tabs, "Sports", View.FIND_VIEWS_WITH_TEXT);
            return !tabs.isEmpty() && pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
        });
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem followed by finishUpdate returns the fragment the adapter holds for
        // position 1 and commits any pending transaction, so its view exists before findList.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        pager.getAdapter().finishUpdate(pager);
        ListView messages = findList(page.getView());
        // Row 0 of the second page must be the category-9 message.
        assertEquals("Sports results", ((TextView) messages.getAdapter().getView(0, null, messages)
                .findViewById(android.R.id.text1)).getText().toString());
    }

    /** J54: categories kept from the last open show at once, with no loading view over their tabs while the server is asked again. */
    @Test
    public void keptCategoriesShowNoLoadingWhileTheServerIsAsked() throws Exception {
        MessageCategory category = new MessageCategory();
        category.setId(8);
        category.setName("School news");
        category.setUnitId(LoginSession.getInstance(context).getUser().getUnitId());
        new MessageCenterDao(context).insertCategory(category);
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 8).put("name", "School news"));
        synchronized (server) { // the server answers once the kept tabs are shown
            MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class, new Intent(context, MessageCenterActivity.class)).setup().get();
            // One idle inside the block shows what the kept categories produce on their own,
            // before any answer.
            shadowOf(Looper.getMainLooper()).idle();
            ArrayList<View> tabs = new ArrayList<View>();
            activity.getWindow().getDecorView().findViewsWithText(tabs, "School news", View.FIND_VIEWS_WITH_TEXT);
            assertFalse(tabs.isEmpty());
            // The loading view must be hidden even though the categories request is not yet
            // answered.
            assertFalse(activity.findViewById(R.id.pbLoading).isShown());
        }
        // After the block, the server must still be asked for categories.
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/message/categories")));
    }

    /** J54: a unit-wide message pushed to two users of the phone: one user opening it leaves it in the other's list. */
    @Test
    public void messageOpenedByOneUserStaysInTheOtherUsersMessageCenter() throws Exception {
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 8).put("name", "School news"));
        // One payload with a fixed id, pushed once per user so each user gets a stored copy of the
        // same message id.
        String message = new JSONObject().put("id", "all-1").put("cataid", 8).put("typeid", 8)
                .put("title", "Exam moved").put("unread", 1).put("sendtime", 1).toString();
        // The first user is kept so they can be signed back in after the second user opens the
        // message.
        UserInfo ann = LoginSession.getInstance(context).getUser();
        PushMessageManager.getInstance().onMessagePushed(context, message);
        UserInfo bob = new UserInfo();
        bob.setId("bob-uid");
        bob.setUnitId(ann.getUnitId());
        // A second user in the same unit is signed in, and the same push is then stored for them.
        LoginSession.getInstance(context).login(bob, null);
        PushMessageManager.getInstance().onMessagePushed(context, message);
        ListView bobs = openMessageList();
        // Tapping the first row opens the message as the second user.
        bobs.performItemClick(bobs.getAdapter().getView(0, null, bobs), 0, 0);

        // The first user is signed back in; their reopened list must still hold one row with the
        // title.
        LoginSession.getInstance(context).login(ann, null);
        ListView anns = openMessageList();
        assertEquals(1, anns.getAdapter().getCount());
        assertEquals("Exam moved", ((TextView) anns.getAdapter().getView(0, null, anns).findViewById(android.R.id.text1)).getText().toString());
    }

    /** J54: a category with no message for this user says so, where its page was left blank. */
    @Test
    public void categoryWithoutMessagesSaysNoData() throws Exception {
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 8).put("name", "School news"));
        ListView messages = openMessageList();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, messages.getAdapter().getCount());
        // The empty view must exist, be shown, and carry the expected text.
        assertTrue(messages.getEmptyView() != null && messages.getEmptyView().isShown());
        assertEquals("没有数据", ((TextView) messages.getEmptyView()).getText().toString());
    }

    /** J54: a category's messages reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void messageListReachesTheScreensFoot() throws Exception {
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 9).put("name", "Notices"));
        // The page is the list's parent, the view whose extent is compared with the content frame.
        View page = (View) openMessageList().getParent();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = page.getRootView().findViewById(android.R.id.content);
        int[] list = new int[2], content = new int[2];
        page.getLocationInWindow(list);
        screen.getLocationInWindow(content);
        // The page's bottom in window coordinates (top plus height) must equal the content frame's
        // bottom; at h640dp, a page that stops short of the foot fails this.
        assertEquals(content[1] + screen.getHeight(), list[1] + page.getHeight());
    }

    /** Opens the message center and returns the list of its first category. */
    private ListView openMessageList() throws Exception {
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent(context, MessageCenterActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.vpMessage);
        // findList is part of the condition because the page's list appears only after the
        // adapter's fragment is created; the helper expects exactly one category on the server.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1 && findList(pager) != null);
        return findList(pager);
    }

    /** J54: six long category names at 360 dp: the tabs scroll, so the last one has room to be tapped. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text as wide as it is drawn
    public void longCategoryTabsCanAllBeTapped() throws Exception {
        // Six names, each six CJK characters, meant to be too wide together for 360 dp when text
        // is measured natively.
        String[] names = {"学校新闻动态", "小组消息通知", "课程作业提醒", "系统公告消息", "图书借阅提醒", "活动报名通知"};
        for (int i = 0; i < names.length; i++) {
            // Ids run from 8 through 13 in list order.
            server.addRecord("/apis/message/categories", new JSONObject().put("id", 8 + i).put("name", names[i]));
        }
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent(context, MessageCenterActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.vpMessage);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == names.length);
        // The last tab in the indication strip is tapped through a helper; landing on the last
        // page shows that the tab was reachable.
        GroupTestSupport.tap(((ViewGroup) activity.findViewById(R.id.llIndication)).getChildAt(names.length - 1));
        assertEquals(names.length - 1, pager.getCurrentItem());
        // getCurrent returns the drawable for the tab's present state, and its solid color must be
        // white.
        assertEquals(Color.WHITE, ((GradientDrawable) ((ViewGroup) activity.findViewById(R.id.llIndication)).getChildAt(names.length - 1).getBackground().getCurrent()).getColor().getDefaultColor()); // the chosen category's blue name stands on white
    }

    @Test
    public void messageTabSaysWhenCategoriesFailAndOpensConversations() throws Exception {
        // The server is stopped before the main screen exists, so the first categories request
        // fails.
        server.stop();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.setCurTab(MainTabActivity.TAB_MESSAGE);
        ViewGroup root = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MESSAGE).getView();
        // Child 1 of the fragment's root is the status text; child 0 is clicked next and must open
        // the conversation search.
        await(() -> "加载失败".equals(((TextView) root.getChildAt(1)).getText().toString()));
        root.getChildAt(0).performClick();
        assertEquals(ConversationSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first ListView at or below the view, in child order; a
     * null view or a tree without one gives null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** J54: the message center turned after another category was swiped to went back to the category tapped on the Message tab. */
    @Test
    public void categorySwipedToStaysShownAfterATurn() throws Exception {
        MainTabActivity main = sportsTappedOnTheMessageTab();
        // Counts the categories requests made so far, so the wait below can require one more from
        // the center itself.
        long asked = server.getReceived().stream().filter(r -> r.path.equals("/apis/message/categories")).count();
        org.robolectric.android.controller.ActivityController<MessageCenterActivity> center = Robolectric.buildActivity(MessageCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ViewPager pager = center.get().findViewById(R.id.vpMessage);
        // Requiring a new categories request ensures the center's own load has been made before
        // the swipe.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2
                && server.getReceived().stream().filter(r -> r.path.equals("/apis/message/categories")).count() > asked);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0); // swiped back to School news
        shadowOf(Looper.getMainLooper()).idle();
        // A copy of the current configuration set to landscape; get after configurationChange
        // returns the instance shown after the change.
        android.content.res.Configuration turned = new android.content.res.Configuration(center.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        MessageCenterActivity shown = center.configurationChange(turned).get();
        Thread.sleep(500); // a categories request the turned screen makes is answered
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager shownPager = shown.findViewById(R.id.vpMessage);
        await(() -> shownPager.getAdapter() != null && shownPager.getAdapter().getCount() == 2);
        // Page 0 is the category swiped to, not the one tapped on the Message tab.
        assertEquals(0, shownPager.getCurrentItem());
    }
    /** J54: the message center opened with the network down and no category kept offers a retry that can be seen and tapped. */
    @Test
    public void centerThatFailedToLoadOffersARetry() throws Exception {
        // With the server down and no category cached, the center has nothing to show but the
        // retry.
        server.stop();
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent(context, MessageCenterActivity.class)).setup().get();
        View retry = activity.findViewById(R.id.refresh);
        await(() -> retry.getVisibility() == View.VISIBLE);
        // The retry must be a text view with text and a laid-out height.
        assertTrue(retry instanceof TextView && ((TextView) retry).getText().length() > 0 && retry.getHeight() > 0);
        GroupTestSupport.tap(retry);
        await(() -> retry.getVisibility() == View.VISIBLE); // the retry's own failure, so it cannot land in the next test
    }

    /** J54: the message center opened with no category kept shows a wait sign while the server is asked. */
    @Test
    public void centerShowsAWaitSignUntilItsCategoriesCome() throws Exception {
        server.addRecord("/apis/message/categories", new JSONObject().put("id", 8).put("name", "School news"));
        // The answer is held so the wait sign can be checked while the request is pending.
        java.util.concurrent.CountDownLatch held = HeldAnswers.hold(server, "/apis/message/categories");
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent(context, MessageCenterActivity.class)).setup().get();
        View waiting = activity.findViewById(R.id.pbLoading);
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        held.countDown();
        // Once the answer is released, the wait sign must be GONE, not merely invisible.
        await(() -> waiting.getVisibility() == View.GONE);
    }

    /** A dialog message limited to two lines is shown in its one row, limited. */
    @Test
    public void dialogMessageLimitedToTwoLinesIsTheOneShown() {
        // A three-line message with a two-line limit; the dialog is built without being shown.
        CustomerDialog dialog = new CustomerDialog(RuntimeEnvironment.getApplication()).setMessage("one\ntwo\nthree").setMessageMaxLines(2);
        ViewGroup content = dialog.findViewById(R.id.vContent);
        // A single child in the content area means the message takes one row rather than one row
        // per line.
        assertEquals(1, content.getChildCount());
        assertEquals(2, ((TextView) content.findViewById(R.id.tvMessage)).getMaxLines());
    }
}
