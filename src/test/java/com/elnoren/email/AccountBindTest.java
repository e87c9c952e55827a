package com.elnoren.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.drawable.GradientDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.email.activity.AccountActivity;
import com.elnoren.email.activity.AccountServerSettingActivity;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.activity.SwitchAccountActivity;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.bean.User;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.dao.FolderDao;
import com.elnoren.email.dao.ServerDao;
import com.elnoren.email.enums.LoginError;
import com.elnoren.email.enums.ServerType;
import com.elnoren.email.loader.AccountLoader;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** J55: binding a mail account from the account screen, and the checks it rests on. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {
    private GreenMail server;

    @Before
    public void setUp() {
        server = MailTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        MailTestSupport.stopServer(server);
    }

    private AccountActivity fill(String address, String password) {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(address);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        return activity;
    }

    private List<AccountBind> binds() {
        return new AccountBindDao(RuntimeEnvironment.getApplication()).queryAccountBinds(MailTestSupport.APP_UID);
    }

    /** Binds address with a wrong password; the screen the refusal opens (the server settings). */
    private Intent refusedBind(String address) throws Exception {
        AccountActivity activity = fill(address, "wrong");
        activity.findViewById(R.id.bt_bind).performClick();
        MailTestSupport.await(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mailboxWithoutAccountOpensBindScreen() {
        EmailPullHomeActivity home = Robolectric.buildActivity(EmailPullHomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindsAccountAndOpensMailbox() throws Exception {
        AccountActivity activity = fill(MailTestSupport.ADDRESS, MailTestSupport.PASSWORD);
        activity.findViewById(R.id.bt_bind).performClick();
        MailTestSupport.await(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailPullHomeActivity.class.getName(), next.getComponent().getClassName());
        List<AccountBind> binds = binds();
        assertEquals(1, binds.size());
        assertEquals(MailTestSupport.ADDRESS, binds.get(0).getLoginName());
        assertEquals(MailTestSupport.PASSWORD,
                new ServerDao(RuntimeEnvironment.getApplication()).getServerByLoginName(MailTestSupport.ADDRESS).getPassword());
    }

    /** A server's settings deleted are stored no more, password and all (they were written over, kept). */
    @Test
    public void deletedServerIsNoLongerStored() {
        ServerDao dao = new ServerDao(RuntimeEnvironment.getApplication());
        ServerInfo info = new ServerInfo();
        info.setLoginName(MailTestSupport.ADDRESS);
        info.setPassword(MailTestSupport.PASSWORD);
        info.setUid(1);
        dao.insertServer(info);
        dao.deleteServer(dao.getServerByLoginName(MailTestSupport.ADDRESS));
        assertNull(dao.getServerByLoginName(MailTestSupport.ADDRESS));
    }

    /** J55: a mail password ending in a space was refused: the bind screen signed in with it cut off. */
    @Test
    public void passwordEndingInASpaceBindsTheAccount() throws Exception {
        server.setUser("bob@example.com", "bob@example.com", "bobpw ");
        AccountActivity activity = fill("bob@example.com", "bobpw ");
        activity.findViewById(R.id.bt_bind).performClick();
        MailTestSupport.await(activity::isFinishing);
        assertEquals(EmailPullHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedAndOpensServerSettings() throws Exception {
        Intent next = refusedBind(MailTestSupport.ADDRESS);
        assertEquals(AccountServerSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginError.AUTHENTICATIONFAILED.toString(), ShadowToast.getTextOfLatestToast());
        assertTrue(binds().isEmpty());
        AccountServerSettingActivity settings = Robolectric.buildActivity(AccountServerSettingActivity.class, next).setup().get();
        assertEquals(MailTestSupport.ADDRESS, ((EditText) settings.findViewById(R.id.et_send_username)).getText().toString());
        for (int pwd : new int[]{R.id.et_receiver_pwd, R.id.et_send_pwd}) { // masked, as on the bind screen
            assertTrue(((EditText) settings.findViewById(pwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        // POP picked instead of IMAP: SSL fills in POP3's encrypted port
        GroupTestSupport.tap(settings.findViewById(R.id.rb_pop));
        CheckBox ssl = (CheckBox) settings.findViewById(R.id.cb_receiver_ssl);
        ssl.setChecked(false);
        ssl.setChecked(true);
        assertEquals(String.valueOf(ServerType.POP3.getDefaultEncryptPort()),
                ((EditText) settings.findViewById(R.id.et_receiver_server_port)).getText().toString());
    }

    /** J55: the keyboard's key after the address goes on to the password (it put a line break into the address, the password not reached). */
    @Test
    public void keyboardKeyAfterTheAddressGoesOnToThePassword() {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().visible().get();
        EditText address = (EditText) activity.findViewById(R.id.et_account);
        address.requestFocus();
        address.setText(MailTestSupport.ADDRESS);
        address.setSelection(address.length()); // typed: the cursor after the address
        GroupTestSupport.pressAction(address, EditorInfo.IME_ACTION_NEXT);
        assertEquals(MailTestSupport.ADDRESS, address.getText().toString());
        assertTrue(activity.findViewById(R.id.et_password).hasFocus());
    }

    /** J55: a name typed with @ after it offers the common mail domains to finish the address (none came until a letter of the domain). */
    @Test
    public void atSignAfterANameOffersTheMailDomains() throws Exception {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().visible().windowFocusChanged(true).get();
        AutoCompleteTextView address = (AutoCompleteTextView) activity.findViewById(R.id.et_account);
        // a device's window is shown to the user (Robolectric's stays GONE to its views, which show no drop-down then)
        ReflectionHelpers.callInstanceMethod(address.getRootView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        address.requestFocus();
        InputConnection typing = address.onCreateInputConnection(new EditorInfo());
        typing.commitText("bob", 1);
        typing.commitText("@", 1);
        MailTestSupport.await(address::isPopupShowing);
        assertEquals("bob@qq.com", address.getAdapter().getItem(1));
    }

    /** J55: after a refused bind of an address that connects over SSL (a QQ one: ports 993 and 465) the server settings tick SSL for receiving as for sending. */
    @Test
    public void refusedSslAddressTicksBothSslBoxes() throws Exception {
        server.setUser("ann@qq.com", "ann@qq.com", MailTestSupport.PASSWORD);
        AccountServerSettingActivity settings = Robolectric.buildActivity(AccountServerSettingActivity.class,
                refusedBind("ann@qq.com")).setup().get();
        assertEquals("993", ((EditText) settings.findViewById(R.id.et_receiver_server_port)).getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_send_ssl)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_receiver_ssl)).isChecked());
    }

    /** J55: a send account of spaces on the server settings page was taken, and the sign-in tried with no account named. */
    @Test
    public void blankSendAccountOnTheServerSettingsIsRefused() throws Exception {
        AccountServerSettingActivity settings = Robolectric.buildActivity(AccountServerSettingActivity.class,
                refusedBind(MailTestSupport.ADDRESS)).setup().get();
        ((EditText) settings.findViewById(R.id.et_send_username)).setText("   ");
        ((EditText) settings.findViewById(R.id.et_send_pwd)).setText(MailTestSupport.PASSWORD);
        settings.findViewById(R.id.actionbar_tv_send).performClick();
        assertEquals(settings.getString(R.string.email_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    /** J55: a sign-in from the server settings page that failed for another reason than the password (the mail server out of reach) closed its dialog and said nothing. */
    @Test
    public void serverSettingsSignInThatCannotReachTheServerSaysSo() throws Exception {
        AccountServerSettingActivity settings = Robolectric.buildActivity(AccountServerSettingActivity.class,
                refusedBind(MailTestSupport.ADDRESS)).setup().get();
        ((EditText) settings.findViewById(R.id.et_send_pwd)).setText(MailTestSupport.PASSWORD);
        server.stop();
        int shown = ShadowToast.shownToastCount();
        settings.findViewById(R.id.actionbar_tv_send).performClick();
        MailTestSupport.await(() -> ShadowToast.shownToastCount() > shown);
        assertNotEquals(LoginError.AUTHENTICATIONFAILED.toString(), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    /** J55: the server settings page brought back after Android ended the app in the background closed the app. */
    @Test
    public void serverSettingsRestoredInANewProcessBindTheAccount() throws Exception {
        Intent next = refusedBind(MailTestSupport.ADDRESS);
        Bundle saved = new Bundle();
        Robolectric.buildActivity(AccountServerSettingActivity.class, next).setup().saveInstanceState(saved);
        AppConfig.smtpInfo = new ServerInfo(); // a new process: only the saved state is left
        AppConfig.imapInfo = new ServerInfo();
        AccountServerSettingActivity settings = Robolectric.buildActivity(AccountServerSettingActivity.class, next).setup(saved).get();
        ((EditText) settings.findViewById(R.id.et_send_pwd)).setText(MailTestSupport.PASSWORD);
        settings.findViewById(R.id.actionbar_tv_send).performClick();
        MailTestSupport.await(settings::isFinishing);
        assertEquals(MailTestSupport.ADDRESS, binds().get(0).getLoginName());
    }

    /** J55: on a phone shared by two users, the second to bind an address the first had bound found it missing from 账号切换's list. */
    @Test
    public void addressBoundByAnEarlierUserIsListedForTheNext() throws Exception {
        new AccountLoader(RuntimeEnvironment.getApplication(), MailTestSupport.ADDRESS, MailTestSupport.PASSWORD, false).loadSession();
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        UserInfo next = new UserInfo();
        next.setId("1002");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(next, null);
        AccountActivity activity = fill(MailTestSupport.ADDRESS, MailTestSupport.PASSWORD);
        activity.findViewById(R.id.bt_bind).performClick();
        MailTestSupport.await(activity::isFinishing);

        ListView accounts = (ListView) Robolectric.buildActivity(SwitchAccountActivity.class).setup().get().findViewById(R.id.userListLv);
        assertEquals(1, accounts.getAdapter().getCount());
        assertEquals(MailTestSupport.ADDRESS, ((User) accounts.getAdapter().getItem(0)).getLoginName());
    }

    /** J55: a bind while the mail server's receiving side was out of reach stored the folders of the account bound before it. */
    @Test
    public void bindWithTheReceivingServerOutOfReachTakesNoFoldersOfAnEarlierAccount() throws Exception {
        GreenMailUser bob = server.setUser("bob@example.com", "bob@example.com", MailTestSupport.PASSWORD);
        server.getManagers().getImapHostManager().createMailbox(bob, "Work");
        server.getManagers().getImapHostManager().subscribe(bob, "Work");
        new AccountLoader(RuntimeEnvironment.getApplication(), "bob@example.com", MailTestSupport.PASSWORD, false).loadSession();
        server.getImap().stopService();
        AccountActivity activity = fill(MailTestSupport.ADDRESS, MailTestSupport.PASSWORD);
        activity.findViewById(R.id.bt_bind).performClick();
        MailTestSupport.await(activity::isFinishing);
        assertTrue(new FolderDao(RuntimeEnvironment.getApplication()).queryFolders(MailTestSupport.ADDRESS).isEmpty());
    }

    @Test
    public void malformedAddressIsNotSent() {
        AccountActivity activity = fill("ann.example.com", MailTestSupport.PASSWORD);
        activity.findViewById(R.id.bt_bind).performClick();

        assertEquals(activity.getString(R.string.please_input_correct_email_address), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bindStaysDisabledWithoutPassword() {
        AccountActivity activity = fill(MailTestSupport.ADDRESS, "");
        assertFalse(activity.findViewById(R.id.bt_bind).isEnabled());
        assertEquals(activity.getColor(R.color.color_cccccc), ((GradientDrawable) activity.findViewById(R.id.bt_bind).getBackground()).getColor().getDefaultColor()); // greyed out
        ((EditText) activity.findViewById(R.id.et_password)).setText(MailTestSupport.PASSWORD);
        assertTrue(activity.findViewById(R.id.bt_bind).isEnabled());
    }

    /** J55: once the address and password are filled, 绑定 turns blue (it turned a yellow green). */
    @Test
    public void bindTurnsBlueOnceAddressAndPasswordAreFilled() {
        AccountActivity activity = fill(MailTestSupport.ADDRESS, MailTestSupport.PASSWORD);
        assertTrue(activity.findViewById(R.id.bt_bind).isEnabled());
        assertEquals(activity.getColor(R.color.normal_blue), ((GradientDrawable) activity.findViewById(R.id.bt_bind).getBackground()).getColor().getDefaultColor());
    }
}
