package com.elnoren.mobile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.HeldAnswers;
import com.elnoren.fanya.common.AccountStore;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.contacts.ContactsSyncManager;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.ValidInvitationCodeActivity;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** Entering an invitation code: one of my unit is bound, one of another unit logs into that unit with its account, others are refused. */
@RunWith(RobolectricTestRunner.class)
public class InvitationCodeTest {
    private BackendServer server;
    private String hillId;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        server.addInviteCode("MINE42", server.getUser("ann").getString("fid"));
        hillId = server.addUnit(server.addCity("Hill"), "Hill College");
        server.addInviteCode("THEIRS7", hillId);
        server.addUser("ann.hill", "hillpw", hillId);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null); // not an earlier test's Application
        LoginResult result = new LoginParser().parseLoginResponse(ApiUrls.getLoginUrl("ann", "secret", 1));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(result.getUserInfo(), result.getUnitInfo());
        // The host's part of binding: the bound AccountService hands out its binder.
        AccountService service = Robolectric.buildService(AccountService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AccountService.class),
                service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        awaitContactsSync(); // a unit switch's contacts sync ends with its test
        server.stop();
    }

    /** Waits for the contacts syncs started so far (their executor runs one at a time). */
    private static void awaitContactsSync() throws InterruptedException {
        FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null);
        ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
        await(synced::isDone);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opened as the web page's CLIENT_CHANGE_CODE opens it (InvitationCodeProtocol.showInvitationCodeInput). */
    private InvitationCodeActivity enter(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationCodeActivity.class)
                .putExtra("fromWhere", "home_update");
        InvitationCodeActivity activity = Robolectric.buildActivity(InvitationCodeActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etInvitationCode)).setText(code);
        activity.findViewById(R.id.btnValidInviteCode).performClick();
        return activity;
    }

    @Test
    public void codeOfMyUnitIsBound() throws Exception {
        InvitationCodeActivity activity = enter("MINE42");
        await(activity::isFinishing);
        assertEquals("MINE42", LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().getInvitecode());
        assertEquals("MINE42", server.getUser("ann").getString("invitecode"));
    }

    /** The keyboard's Enter after the code ends the typing; it puts no line break into the code. */
    @Test
    public void codeTypedWithEnterAfterItIsBound() throws Exception {
        InvitationCodeActivity activity = Robolectric.buildActivity(InvitationCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvitationCodeActivity.class).putExtra("fromWhere", "home_update")).setup().get();
        EditText code = (EditText) activity.findViewById(R.id.etInvitationCode);
        code.setText("MINE42");
        code.setSelection(6);
        code.requestFocus();
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        activity.findViewById(R.id.btnValidInviteCode).performClick();
        await(activity::isFinishing);
        assertEquals("MINE42", server.getUser("ann").getString("invitecode"));
    }

    @Test
    public void typedCodeOutlivesATurn() throws Exception {
        ActivityController<InvitationCodeActivity> screen = Robolectric.buildActivity(InvitationCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvitationCodeActivity.class).putExtra("fromWhere", "home_update")).setup();
        ((EditText) screen.get().findViewById(R.id.etInvitationCode)).setText("MINE42");
        InvitationCodeActivity activity = screen.recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
        assertEquals("MINE42", ((EditText) activity.findViewById(R.id.etInvitationCode)).getText().toString());
        activity.findViewById(R.id.btnValidInviteCode).performClick();
        await(activity::isFinishing);
        assertEquals("MINE42", server.getUser("ann").getString("invitecode"));
    }

    @Test
    public void codeAcceptedAfterATurnClosesTheForm() throws Exception {
        CountDownLatch held = HeldAnswers.hold(server, "/apis/login/validInviteCode");
        ActivityController<InvitationCodeActivity> screen = Robolectric.buildActivity(InvitationCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvitationCodeActivity.class).putExtra("fromWhere", "home_update")).setup();
        ((EditText) screen.get().findViewById(R.id.etInvitationCode)).setText("MINE42");
        screen.get().findViewById(R.id.btnValidInviteCode).performClick();
        InvitationCodeActivity activity = screen.recreate().get();
        held.countDown();
        await(activity::isFinishing);
    }

    @Test
    public void codeOfAnotherUnitLogsIntoThatUnit() throws Exception {
        InvitationCodeActivity activity = enter("THEIRS7");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ValidInvitationCodeActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(886, next.requestCode);
        assertEquals("Hill College", ((UnitInfo) next.intent.getSerializableExtra("unitInfo")).getName());
        assertEquals("THEIRS7", next.intent.getStringExtra("inviteCode"));

        // The check page names the unit and wants that unit's password; a turn keeps its one form with the name typed.
        ActivityController<ValidInvitationCodeActivity> page = Robolectric.buildActivity(ValidInvitationCodeActivity.class,
                next.intent).setup();
        ((EditText) page.get().findViewById(R.id.etAccount)).setText("ann.hill");
        ValidInvitationCodeActivity verify = page.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) verify.findViewById(R.id.container)).getChildCount());
        EditText account = (EditText) verify.findViewById(R.id.etAccount);
        assertEquals("ann.hill", account.getText().toString());
        account.requestFocus();
        account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        account.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(verify.findViewById(R.id.etPassword).isFocused()); // the action key goes on to the password
        verify.findViewById(R.id.btnVerify).performClick();
        assertEquals(verify.getString(R.string.password_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());

        // With it, the page logs into that unit through the login the code's check named, and hands RESULT_OK back.
        ((EditText) verify.findViewById(R.id.etPassword)).setText("hillpw");
        verify.findViewById(R.id.btnVerify).performClick();
        await(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/login/unitLogin")
                && hillId.equals(r.params.get("fid")) && "ann.hill".equals(r.params.get("uname"))
                && "THEIRS7".equals(r.params.get("invitecode"))));
        LoginSession session = LoginSession.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(server.getUser("ann.hill").getString("uid"), session.getUid());
        // the course pages' user (AccountStore's file) is the new account too (J64)
        assertEquals(session.getUid(), AccountStore.getUserId(RuntimeEnvironment.getApplication()));
        assertEquals("Hill College", session.getUnit().getName());
        // a code's re-login (result 3, InvitationCodeFragment.autoLogin) signs in with the kept name and password
        assertEquals(1, new LoginParser().parseLoginResponse(ApiUrls.getLoginUrl(session.getUser().getName(),
                session.getUser().getPassword(), 1)).getResultCode());

        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    /** J10: the code page left with Back while its code is checked: the answer closes nothing, and the code is kept. */
    @Test
    public void codeAnsweredAfterBackKeepsTheAppOpen() throws Exception {
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch held = HeldAnswers.hold(server, "/apis/login/validInviteCode", arrived);
        ActivityController<InvitationCodeActivity> screen = Robolectric.buildActivity(InvitationCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvitationCodeActivity.class)).setup();
        ((EditText) screen.get().findViewById(R.id.etInvitationCode)).setText("MINE42");
        screen.get().findViewById(R.id.btnValidInviteCode).performClick();
        arrived.await();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        held.countDown();
        await(() -> "MINE42".equals(LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().getInvitecode()));
    }

    /** J10: 验证 tapped again while another unit's code is checked (a slow network) opens its check page once. */
    @Test
    public void secondTapWhileCheckingOpensTheCheckPageOnce() throws Exception {
        CountDownLatch held = HeldAnswers.hold(server, "/apis/login/validInviteCode");
        InvitationCodeActivity activity = enter("THEIRS7");
        View button = activity.findViewById(R.id.btnValidInviteCode);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) { // a finger's second tap
            button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, button.getWidth() / 2f, button.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        held.countDown();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Thread.sleep(500); // a second answer, had it been asked for, comes in meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            pages++;
        }
        assertEquals(1, pages);
    }

    /** The other unit's invitation code (THEIRS7) entered, and its check page signed in with ann's account there (验证). */
    private void switchToHillsAccount() throws Exception {
        InvitationCodeActivity activity = enter("THEIRS7");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ValidInvitationCodeActivity verify = Robolectric.buildActivity(ValidInvitationCodeActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) verify.findViewById(R.id.etAccount)).setText("ann.hill");
        ((EditText) verify.findViewById(R.id.etPassword)).setText("hillpw");
        verify.findViewById(R.id.btnVerify).performClick();
        await(verify::isFinishing);
    }

    /** J10, J31: the account left for another unit's takes its groups along, as at a sign-out; the next one sees its own. */
    @Test
    public void switchingUnitForgetsTheGroupsOfTheAccountLeft() throws Exception {
        server.addGroup("Reading club", "小组", 0, server.getUser("ann").getString("uid"));
        GroupManager groups = GroupManager.getInstance(RuntimeEnvironment.getApplication());
        groups.load(RuntimeEnvironment.getApplication(), GroupManager.LoadMode.REFRESH);
        await(() -> groups.isLoaded() && groups.getGroupList().size() == 1);
        switchToHillsAccount();
        groups.ensureLoaded(RuntimeEnvironment.getApplication());
        await(groups::isLoaded);
        assertTrue(groups.getGroupList().isEmpty());
    }

    /** J10, J40: switched to another unit's account, 会话 lists that unit's colleagues, as after a sign-in by the form. */
    @Test
    public void switchingUnitListsTheColleaguesOfTheUnitJoined() throws Exception {
        server.addRecord("/apis/contacts/departmentPersons", new JSONObject().put("uid", "78").put("name", "Hugo")
                .put("fid", hillId).put("deptID", "h1"));
        switchToHillsAccount();
        awaitContactsSync();
        Activity chats = Robolectric.buildActivity(ConversationSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> rows = new ArrayList<View>();
        chats.getWindow().getDecorView().findViewsWithText(rows, "Hugo", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(rows.isEmpty());
        // the chat folders the search screen syncs are stored before the next test
        await(() -> ReflectionHelpers.<Boolean>getField(ConversationFolderManager.getInstance(RuntimeEnvironment.getApplication()),
                "folderListLoaded"));
    }

    @Test
    public void checkPageOfAnotherUnitShowsNoNull() throws Exception {
        InvitationCodeActivity activity = enter("THEIRS7");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ValidInvitationCodeActivity verify = Robolectric.buildActivity(ValidInvitationCodeActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        String tip = ((TextView) verify.findViewById(R.id.tvLoginSuccess)).getText().toString();
        assertFalse(tip, tip.contains("null"));
    }

    /** Verify with the account left empty names the account field, not "null". */
    @Test
    public void emptyAccountOnTheCheckPageIsRefusedByItsName() throws Exception {
        InvitationCodeActivity activity = enter("THEIRS7");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ValidInvitationCodeActivity verify = Robolectric.buildActivity(ValidInvitationCodeActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) verify.findViewById(R.id.etPassword)).setText("hillpw");
        verify.findViewById(R.id.btnVerify).performClick();
        assertEquals(verify.getString(R.string.account_cannot_empty, verify.getString(R.string.account_hint)),
                ShadowToast.getTextOfLatestToast());
    }

    /** J10: the code page's button, and the check page of another unit's code (its title and button), read in words. */
    @Test
    public void codePagesReadInWords() throws Exception {
        InvitationCodeActivity activity = enter("THEIRS7");
        assertEquals("验证", ((TextView) activity.findViewById(R.id.btnValidInviteCode)).getText().toString());
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ValidInvitationCodeActivity verify = Robolectric.buildActivity(ValidInvitationCodeActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("邀请码验证", ((TextView) verify.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("验证", ((TextView) verify.findViewById(R.id.btnVerify)).getText().toString());
    }

    /** J10: the check page of another unit's code asks for that unit's 账号 and 密码 by those names. */
    @Test
    public void checkPageNamesItsFields() throws Exception {
        InvitationCodeActivity activity = enter("THEIRS7");
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ValidInvitationCodeActivity verify = Robolectric.buildActivity(ValidInvitationCodeActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("账号", ((EditText) verify.findViewById(R.id.etAccount)).getHint().toString());
        assertEquals("密码", ((EditText) verify.findViewById(R.id.etPassword)).getHint().toString());
    }

    @Test
    public void unknownOrEmptyCodeIsRefused() throws Exception {
        InvitationCodeActivity empty = enter("");
        assertEquals(empty.getString(R.string.inviteCode_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/login/validInviteCode")));

        InvitationCodeActivity activity = enter("NOPE");
        await(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("", LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser().getInvitecode());
    }
}
