/*
 * Drives the app's sign-in screens under Robolectric against a stub backend, then checks the
 * requests the server logged and what the shared session holds. Before each test, setUp starts a
 * fresh server whose one account is ann with password secret in unit Unit. It points the app at
 * that server, signs out any session left from before, and registers the account service's binder
 * so binding resolves in-process. The helpers fill the account form by child position and read its
 * message line. The shared await polls a condition while draining the main looper, because
 * sign-in, syncs and loads finish on background threads and post back to the main thread. The
 * tests cover the native form, the login-link screen, the web tab's passport page, sign-out
 * clearing per-user stores, and the tab state after a rebuild.
 */
package com.elnoren.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.webkit.WebView;

import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactsSyncManager;
import com.elnoren.mobile.contacts.dao.PersonInGroupDao;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.stub.backend.BackendServer;
import com.gartetor.task.TaskCallback2;
import com.hyphenate.chat.EMClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The native login form: a right password signs in and closes the screen, a wrong one or an empty field is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees only its own users, records and
     * received requests.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The tests sign in as this account and read its uid and fid back through getUser, so the
        // values are never hard-coded here.
        server = BackendServer.start("ann", "secret", "Unit");
        // The property named by ApiUrls.SERVER_PROPERTY carries the stub's base URL to the app's
        // request code; it is set before any screen or session call below.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // getInstance returns a shared session, so signing it out first makes each test start with
        // no user; the isLoggedIn assertions depend on that.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        // The host's part of binding: the bound AccountService hands out its binder.
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        // Robolectric does not start a real service for bindService, so the shadow application is
        // told to hand this binder to any bind request for AccountService's component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AccountService.class),
                service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sleeps 25 ms and idles the main looper in turns, stopping as soon as done holds, for at most
     * 1400 rounds. The closing assertTrue checks done once more, so a condition that turns true
     * after the last round still passes, and one still false fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            // Tasks posted to the main looper run only when the test idles it; without this step,
            // results that background work posts back to the screen would never arrive and done
            // would not change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the sign-in screen from the given intent, fills the account form and clicks sign in.
     * It returns right after the click, before any answer, so callers await finishing or a
     * message.
     */
    private LoginActivity login(Intent intent, String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Lets work the screen posted during setup run before the form is looked up and filled.
        shadowOf(Looper.getMainLooper()).idle();
        // Children 0 to 3 of the left page's first child are account, password, the sign-in button
        // and the message line; both helpers depend on that order.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.flLoginLeft)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(account);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(2).performClick();
        return activity;
    }

    /**
     * Used where the starting intent does not matter; null is passed on to Robolectric's
     * buildActivity.
     */
    private LoginActivity login(String account, String password) {
        return login(null, account, password);
    }

    /**
     * An empty result means the screen has not shown an answer yet, which the refusal tests wait
     * on before asserting.
     */
    private static String message(LoginActivity activity) {
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.flLoginLeft)).getChildAt(0);
        return ((TextView) form.getChildAt(3)).getText().toString();
    }

    /** Started as a user starts it: the name row of the Mine tab, which then shows who signed in. */
    @Test
    public void signInFromTheMineTab() throws Exception {
        // Dora is given ann's fid, so the contacts sync that follows the sign-in has a colleague
        // to list in the conversations screen checked at the end.
        server.addRecord("/apis/contacts/departmentPersons", new JSONObject().put("uid", "77").put("name", "Dora")
                .put("fid", server.getUser("ann").getString("fid")).put("deptID", "d1"));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The Mine tab is opened by clicking its tab view and idling, so its fragment is attached
        // before its view is read; child 0 is the name row.
        tabs.findViewWithTag(MainTabActivity.TAB_MINE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup mine = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE).getView();
        TextView name = (TextView) mine.getChildAt(0);
        assertEquals("登录", name.getText().toString());
        // Clicking the name row starts LoginActivity for a result; the recorded intent is reused
        // to build the screen and later to deliver its result to the same request.
        name.performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

        LoginActivity activity = login(toLogin.intent, "ann", "secret");
        // Finishing is the screen's sign of a successful sign-in; await gives the passport request
        // and its follow-up work time to complete.
        await(activity::isFinishing);
        LoginSession session = LoginSession.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(server.getUser("ann").getString("uid"), session.getUid());
        assertEquals("secret", session.getUser().getPassword()); // the meeting SDK signs in with it
        // The server log must hold a passport login request whose uname is ann, which shows the
        // form posted the typed account.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/login/passportLogin")
                && "ann".equals(r.params.get("uname"))));
        assertEquals(session.getUid(), EMClient.getInstance().getCurrentUser()); // the chat signs in with the account

        // Robolectric does not pass results between separately built activities, so the sign-in
        // screen's result code and intent are handed to main for the original request before the
        // Mine rows are checked.
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals("ann", name.getText().toString());
        assertEquals("Unit", ((TextView) mine.getChildAt(1)).getText().toString());

        main.setCurTab(MainTabActivity.TAB_MESSAGE); // J40: the sign-in's contacts sync, then 会话 lists Dora
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MESSAGE).getView()).getChildAt(0).performClick();
        // The Message tab's first child starts the conversation search screen; its recorded intent
        // is used to build that screen once the sync is done.
        assertFalse(rowsAfterTheSync(shadowOf(main).getNextStartedActivity(), "Dora").isEmpty());
    }

    /** The rows naming the colleague in 会话 (the chats opened by the intent), once the sign-in's contacts sync is done. */
    private static ArrayList<View> rowsAfterTheSync(Intent chatsIntent, String name) throws InterruptedException {
        // A no-op task queued on ContactsSyncManager's static executor, read by reflection. The
        // test relies on that executor running tasks in submission order, so when this task is
        // done, the sync queued earlier by the sign-in has run.
        FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null);
        ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
        await(synced::isDone);
        // The screen is built only after the sync, so it reads the synced contacts.
        Activity chats = Robolectric.buildActivity(ConversationSearchActivity.class, chatsIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> rows = new ArrayList<View>();
        // findViewsWithText collects every view in the window whose text contains the name, so an
        // empty list means the colleague is not shown.
        chats.getWindow().getDecorView().findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT);
        return rows;
    }

    /** J4, J40: signed in by a login link (or a page's CLIENT_THIRD_LOGIN), 会话 lists the colleagues as after the form. */
    @Test
    public void signInByALoginLinkListsTheColleagues() throws Exception {
        server.addRecord("/apis/contacts/departmentPersons", new JSONObject().put("uid", "77").put("name", "Dora")
                .put("fid", server.getUser("ann").getString("fid")).put("deptID", "d1"));
        // The link screen takes its credentials in the params extra as a query string of uname and
        // pwd, and finishes once the sign-in it starts is done.
        ThirdPartyLoginActivity link = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
                new Intent().putExtra("params", "uname=ann&pwd=secret")).setup().get();
        await(link::isFinishing);
        assertTrue(LoginSession.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
        // No Message tab click is made here, so the conversations screen is built from an explicit
        // intent instead.
        assertFalse(rowsAfterTheSync(new Intent(RuntimeEnvironment.getApplication(), ConversationSearchActivity.class), "Dora").isEmpty());
        // the chat folders the search screen syncs are stored before the next test, which has no user signed in
        await(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(com.elnoren.mobile.chat.manager.ConversationFolderManager
                .getInstance(RuntimeEnvironment.getApplication()), "folderListLoaded"));
    }

    /** Signing out in the Mine tab forgets the user's groups and friends: the next user sees none of them. */
    @Test
    public void signingOutForgetsTheGroupsAndFriendsOfTheUser() throws Exception {
        // addUser returns the new user's uid; bob's is kept because the friend checks and the
        // stored-person check use it, while carl is only signed in by name.
        String fid = server.getUser("ann").getString("fid");
        String bob = server.addUser("bob", "pw", fid);
        server.addUser("carl", "pw", fid);
        // A group tied to ann's uid, so her group list after sign-in holds exactly one entry.
        server.addGroup("Reading club", "小组", 0, server.getUser("ann").getString("uid"));
        await(login("ann", "secret")::isFinishing);
        GroupManager groups = GroupManager.getInstance(RuntimeEnvironment.getApplication());
        // ensureLoaded starts a load that completes in the background; isLoaded is polled before
        // the list is read.
        groups.ensureLoaded(RuntimeEnvironment.getApplication());
        await(groups::isLoaded);
        assertEquals(1, groups.getGroupList().size());
        // A one-element array lets the anonymous callback set a flag that the lambda in await
        // reads, since captured locals must be effectively final.
        boolean[] added = {false};
        ContactManager.getInstance(RuntimeEnvironment.getApplication()).addFriend(bob, "p" + bob, "", new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                added[0] = true;
            }
        });
        await(() -> added[0]);
        assertTrue(ContactManager.getInstance(RuntimeEnvironment.getApplication()).isFriend(bob));

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).findViewWithTag(MainTabActivity.TAB_MINE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sign-out is reached as a user reaches it: the Mine tab's entry list, clicked at position
        // 4.
        ViewGroup mine = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE).getView();
        ((ListView) mine.getChildAt(2)).performItemClick(null, 4, 4); // 退出登录
        // Signing in as carl right after sign-out must not find bob among the friends, which shows
        // the per-user friend store was cleared.
        await(login("carl", "pw")::isFinishing);
        assertFalse(ContactManager.getInstance(RuntimeEnvironment.getApplication()).isFriend(bob));
        // Reset so the next await waits for this second addFriend instead of passing at once on
        // the first one's flag.
        added[0] = false;
        ContactManager.getInstance(RuntimeEnvironment.getApplication()).addFriend(bob, "p" + bob, "", new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                added[0] = true;
            }
        });
        await(() -> added[0]); // the next user's friend is stored, though the one who signed out had him too
        // Reading back the first stored person for carl must give bob's uid.
        assertEquals(bob, PersonInGroupDao.getInstance(RuntimeEnvironment.getApplication()).getPersons(true).get(0).getUid());
        // Reloading the same GroupManager instance for carl must give no groups, so ann's group
        // did not survive the sign-out.
        groups.ensureLoaded(RuntimeEnvironment.getApplication());
        await(groups::isLoaded);
        assertTrue(groups.getGroupList().isEmpty());
    }

    /** The sign-in screen opens on the account form with its tab marked (no tab was marked until one was tapped). */
    @Test
    public void opensOnTheFormWithItsTabMarked() {
        // Built with no intent, the flipper must show the left account page with its radio button
        // checked, before any tab is tapped.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(R.id.flLoginLeft, ((ViewFlipper) activity.findViewById(R.id.vfLogin)).getCurrentView().getId());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_login_tab_left)).isChecked());
    }

    /** Turned on the web tab, the marked tab is the one shown (the form came back under the web tab's mark). */
    @Test
    public void turnedScreenMarksTheTabItShows() {
        // The right tab is clicked, then the activity is recreated as on a configuration change.
        org.robolectric.android.controller.ActivityController<LoginActivity> screen =
                Robolectric.buildActivity(LoginActivity.class).setup();
        screen.get().findViewById(R.id.rb_login_tab_right).performClick();
        LoginActivity turned = screen.recreate().get();
        // Either page may show after the rebuild, as long as it is the one whose button is
        // checked.
        assertEquals(((RadioButton) turned.findViewById(R.id.rb_login_tab_right)).isChecked() ? R.id.flLoginRight : R.id.flLoginLeft,
                ((ViewFlipper) turned.findViewById(R.id.vfLogin)).getCurrentView().getId());
        // The != is true only when the two states differ, so exactly one tab is marked.
        assertTrue(((RadioButton) turned.findViewById(R.id.rb_login_tab_left)).isChecked()
                != ((RadioButton) turned.findViewById(R.id.rb_login_tab_right)).isChecked());
    }

    /** The web tab: the flipper turns to the platform's login page (unit 41958, the account and password fields). */
    @Test
    public void webTabLoadsTheLoginPage() {
        // With all six URLs passed as null, the assertion below expects the passport page under
        // the stub's base URL.
        ServerConfig.setUrls(null, null, null, null, null, null);
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.rb_login_tab_right).performClick();
            assertEquals(R.id.flLoginRight, ((ViewFlipper) activity.findViewById(R.id.vfLogin)).getCurrentView().getId());
            // The web view is the first child of the wv_ccs container; its shadow records the last
            // URL loaded into it.
            WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.wv_ccs)).getChildAt(0);
            assertEquals(server.getBaseUrl() + "/passport/wap/login?fid=41958&fname=样例平台&fields=账号;密码",
                    shadowOf(page).getLastLoadedUrl());
        } finally {
            // The passport URL is reset in finally, even when an assertion fails, so later tests
            // do not inherit it from ServerConfig.
            ServerConfig.setPassportUrl(null);
        }
    }

    /** What the web view gets for a request: the page at the address (a form sent when it has a body). */
    private static String fetch(String url, String form) throws Exception {
        // toASCIIString percent-escapes the non-ASCII characters in the address, such as the
        // Chinese query values, before URL opens it.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(new java.net.URI(url).toASCIIString()).openConnection();
        // With a body the request becomes a POST, since HttpURLConnection sends output only with
        // setDoOutput. The content type lets the server read uname and pwd from the form.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Reading the input stream sends the request and gets the body; for an error status
        // getInputStream throws, which fails the test.
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** J8 from the Mine tab: the web tab's form, sent with the right password, hands the sign-in to the app (a wrong one is refused). */
    @Test
    public void webTabFormSignsIn() throws Exception {
        ServerConfig.setUrls(null, null, null, null, null, null);
        try {
            MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            ((TabHost) main.findViewById(android.R.id.tabhost)).findViewWithTag(MainTabActivity.TAB_MINE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MINE).getView()).getChildAt(0).performClick();
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.rb_login_tab_right).performClick();
            WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.wv_ccs)).getChildAt(0);
            // Robolectric's web view renders nothing, so the page at the loaded URL is fetched
            // directly, and its HTML must carry the uname and pwd inputs.
            String url = shadowOf(page).getLastLoadedUrl();
            String form = fetch(url, null);
            assertTrue(form, form.contains("账号<input name=\"uname\">") && form.contains("密码<input type=\"password\" name=\"pwd\">"));
            // The form's action is taken by regex and resolved against the page address, so a
            // relative action still reaches the stub server.
            Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(form);
            assertTrue(action.find());
            String target = new java.net.URL(new java.net.URL(new java.net.URI(url).toASCIIString()), action.group(1)).toString();
            // A wrong password gets the server's error text back and starts no session.
            assertTrue(fetch(target, "uname=ann&pwd=wrong").contains("用户名或密码错误"));
            assertFalse(LoginSession.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());

            // The right password's response holds a script that calls postNotification with a name
            // and a JSON.stringify argument; the two groups capture them so the test can make the
            // call the script would make.
            Matcher call = Pattern.compile("postNotification\\('(\\w+)', JSON.stringify\\((.*)\\)\\);")
                    .matcher(fetch(target, "uname=ann&pwd=secret"));
            assertTrue(call.find()); // the page's script calls the app's bridge
            ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(page).getJavascriptInterface(
                    WebAppViewerFragment.JS_INTERFACE_NAME)).postNotification(call.group(1), call.group(2));
            shadowOf(Looper.getMainLooper()).idle();
            // The notification made the login screen start ThirdPartyLoginActivity; it is built
            // from that started intent and finishes once it has signed ann in.
            ThirdPartyLoginActivity signIn = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            await(signIn::isFinishing);
            assertEquals(server.getUser("ann").getString("uid"), LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUid());
        } finally {
            ServerConfig.setPassportUrl(null);
        }
    }

    @Test
    public void accountWithAStepToTakeOpensTheServersPage() throws Exception {
        // With verifyUrl set on ann's record, a correct password must not sign in: the screen
        // shows a message, opens that address in WebAppCommonViewer, and leaves the session signed
        // out.
        server.getUser("ann").put("verifyUrl", server.getBaseUrl() + "/verify");
        LoginActivity activity = login("ann", "secret");
        // The message appearing marks that the server's answer was handled, so the started intent
        // can be read.
        await(() -> !message(activity).isEmpty());
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), page.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/verify", ((WebViewerParams) page.getParcelableExtra("webViewerParams")).getUrl());
        assertFalse(LoginSession.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = login("ann", "wrong");
        await(() -> !message(activity).isEmpty());
        assertEquals("用户名或密码错误", message(activity));
        // The screen stays open after a refusal, and the session stays signed out.
        assertFalse(activity.isFinishing());
        assertFalse(LoginSession.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void emptyPasswordSendsNothing() throws Exception {
        LoginActivity activity = login("ann", "");
        // No await is needed: the message is already set when the click returns, and the server
        // log must show no request under /apis/login.
        assertEquals("请输入账号和密码", message(activity));
        assertFalse(server.getReceived().stream().anyMatch(r -> r.path.startsWith("/apis/login")));
    }
}
