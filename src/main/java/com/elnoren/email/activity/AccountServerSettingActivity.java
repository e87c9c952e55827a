/*
 * Lets the user enter SMTP and IMAP or POP3 server details by hand and signs in with them. init
 * finds the views and prefills them from AppConfig.smtpInfo and AppConfig.imapInfo when a send
 * server name is present. Only after that does it attach the SSL listeners that rewrite the port
 * fields. The commit action runs validateInputs and then saveAndLogin, which clears the current
 * session and calls MailAuthenticator.login on a pool thread with the send user name and password.
 * The inner MailCallback receives the outcome: success stores the session, the account binding and
 * the configuration and opens the next screen, and failure hides the loading view and shows a
 * toast.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.enums.Account;
import com.elnoren.email.enums.LoginError;
import com.elnoren.email.enums.ServerConnectionType;
import com.elnoren.email.enums.ServerType;
import com.elnoren.email.utils.AccountStorage;
import com.elnoren.email.utils.MailAuthenticator;
import com.elnoren.email.utils.NetworkUtils2;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.SessionHolder;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.EmailAutoCompleteView;

import javax.mail.MessagingException;
import javax.mail.Session;

public class AccountServerSettingActivity extends SwipeToolbarActivity implements View.OnClickListener {
    public static final String EXTRA_EMAIL_ADDRESS = "email_address";
    /**
     * EXTRA_FROM_STUDY selects the screen opened after a successful sign-in, and
     * EXTRA_EMAIL_ADDRESS is forwarded to the edit-email screen.
     */
    public static final String EXTRA_FROM_STUDY = "from_study";
    private String emailAddress;
    private boolean fromStudy;
    private TextView actionBarTitle;
    private TextView actionBarSend;
    private ImageView backArrow;
    private EditText receiverPassword;
    private EditText sendPassword;
    private EditText receiverServer;
    private EditText receiverPort;
    private EditText sendServer;
    private EditText sendPort;
    private EmailAutoCompleteView nicknameInput;
    private EmailAutoCompleteView receiverUsername;
    private EmailAutoCompleteView sendUsername;
    private CheckBox receiverSslBox;
    private CheckBox sendSslBox;
    private RadioButton imapRadio;
    private RadioButton popRadio;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        if (AppConfig.smtpInfo.getServerName() != null) { // none in a new process: the restored fields hold the settings
            initData();
        }
        // The listeners are attached after initData so that its setChecked(true) calls do not
        // overwrite the port just loaded with a default port.
        setupCheckListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_server_setting;
    }


    @Override
    public void initView() {
        Intent intent = getIntent();
        fromStudy = intent.getBooleanExtra(EXTRA_FROM_STUDY, fromStudy);
        emailAddress = intent.getStringExtra(EXTRA_EMAIL_ADDRESS);
        nicknameInput = (EmailAutoCompleteView) findViewById(R.id.et_email_nickname);
        receiverUsername = (EmailAutoCompleteView) findViewById(R.id.et_receiver_username);
        receiverPassword = (EditText) findViewById(R.id.et_receiver_pwd);
        receiverServer = (EditText) findViewById(R.id.et_receiver_server);
        receiverPort = (EditText) findViewById(R.id.et_receiver_server_port);
        receiverSslBox = (CheckBox) findViewById(R.id.cb_receiver_ssl);
        sendUsername = (EmailAutoCompleteView) findViewById(R.id.et_send_username);
        sendPassword = (EditText) findViewById(R.id.et_send_pwd);
        sendServer = (EditText) findViewById(R.id.et_send_server);
        sendPort = (EditText) findViewById(R.id.et_send_server_port);
        sendSslBox = (CheckBox) findViewById(R.id.cb_send_ssl);
        imapRadio = (RadioButton) findViewById(R.id.rb_imap);
        popRadio = (RadioButton) findViewById(R.id.rb_pop);
        backArrow = (ImageView) findViewById(R.id.iv_jiantou);
        actionBarTitle = (TextView) findViewById(R.id.tv_actionbar);
        actionBarSend = (TextView) findViewById(R.id.actionbar_tv_send);
        setSendVisible(false);
        setPicVisible(false);
        actionBarSend.setVisibility(View.VISIBLE);
        actionBarSend.setText(ResourceUtils.getString5(this, R.string.commit));
        actionBarTitle.setText(ResourceUtils.getString5(this, R.string.server_setting));
        actionBarSend.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        // IMAP is the initial receiving protocol; the receiving SSL listener reads this radio pair
        // to choose between the IMAP and POP3 default ports.
        imapRadio.setChecked(true);
    }

    @Override
    public void initData() {
        // The nickname, both user names and both passwords are filled from the SMTP settings, and
        // the cursor is placed after the prefilled nickname.
        nicknameInput.setText(AppConfig.smtpInfo.getLoginName());
        if (!TextUtils.isEmpty(AppConfig.smtpInfo.getLoginName())) {
            nicknameInput.setSelection(AppConfig.smtpInfo.getLoginName().length());
        }
        sendServer.setText(AppConfig.smtpInfo.getServerName());
        // Both host fields are prefilled and disabled, so the hosts cannot be edited on this
        // screen.
        sendServer.setEnabled(false);
        sendPort.setText(String.valueOf(AppConfig.smtpInfo.getPort()));
        sendPassword.setText(AppConfig.smtpInfo.getPassword());
        sendUsername.setText(AppConfig.smtpInfo.getLoginName());
        // The send SSL box is checked only when the stored SMTP connection type equals the
        // encryption type; otherwise it keeps its layout state.
        if (ServerConnectionType.ENCRYPTION.getConnectionType() == AppConfig.smtpInfo.getConnectionType()) {
            sendSslBox.setChecked(true);
        }
        int receiverPortNum;
        int receiverConnectionType = AppConfig.imapInfo.getConnectionType();
        // The receiving port is not read from imapInfo; only the connection type is, and it
        // chooses between the IMAP default encrypted port and the IMAP default port.
        if (ServerConnectionType.ENCRYPTION.getConnectionType() == receiverConnectionType) {
            receiverPortNum = ServerType.IMAP.getDefaultEncryptPort();
            receiverSslBox.setChecked(true);
        } else {
            receiverPortNum = ServerType.IMAP.getDefaultPort();
        }
        receiverPort.setText(String.valueOf(receiverPortNum));
        // the IMAP host is derived from the SMTP host name
        String imap = AppConfig.smtpInfo.getServerName();
        // String.replace swaps every occurrence, so for example smtp.example.com becomes
        // imap.example.com, and a host without "smtp" is copied unchanged.
        String server = imap.replace("smtp", "imap");
        receiverServer.setText(server);
        receiverServer.setEnabled(false);
        receiverPassword.setText(AppConfig.smtpInfo.getPassword());
        receiverUsername.setText(AppConfig.smtpInfo.getLoginName());
    }

    private void setupCheckListeners() {
        sendSslBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the SMTP default port for the new state, replacing any port
                // the user typed.
                if (isChecked) {
                    sendPort.setText(String.valueOf(ServerType.SMTP.getDefaultEncryptPort()));
                } else {
                    sendPort.setText(String.valueOf(ServerType.SMTP.getDefaultPort()));
                }
            }
        });
        receiverSslBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The port follows whichever protocol radio is checked; if neither is checked,
                    // the port is left as it is.
                    if (imapRadio.isChecked()) {
                        receiverPort.setText(String.valueOf(ServerType.IMAP.getDefaultEncryptPort()));
                    } else if (popRadio.isChecked()) {
                        receiverPort.setText(String.valueOf(ServerType.POP3.getDefaultEncryptPort()));
                    }
                } else {
                    if (imapRadio.isChecked()) {
                        receiverPort.setText(String.valueOf(ServerType.IMAP.getDefaultPort()));
                    } else if (popRadio.isChecked()) {
                        receiverPort.setText(String.valueOf(ServerType.POP3.getDefaultPort()));
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow closes the screen without saving; the commit action signs in only after
        // validateInputs passes.
        if (id == R.id.iv_jiantou) {
            finish();
        } else if (id == R.id.actionbar_tv_send && validateInputs()) {
            saveAndLogin();
        }
    }

    private void openHomeActivity() {
        Intent intent = new Intent(this, EmailPullHomeActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, a home activity already in the task is brought to the
        // front and the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openEditEmailActivity() {
        Intent intent = new Intent(this, EditEmailActivity.class);
        intent.putExtra("emailAddress", emailAddress);
        intent.putExtra("editType", 2);
        startActivity(intent);
        finish();
    }

    /**
     * The send user name and password are checked trimmed; saveAndLogin signs in with the name
     * trimmed and the password as typed.
     */
    private boolean validateInputs() {
        String nicknameEditText = nicknameInput.getText().toString();
        String sendUsernameEditText = sendUsername.getText().toString().trim();
        String sendPasswordEditText = sendPassword.getText().toString().trim();
        String receiverUsernameEditText = receiverUsername.getText().toString();
        String receiverPasswordEditText = receiverPassword.getText().toString();

        // The first failing check shows its toast and returns false. Whitespace-only text counts
        // as filled for the nickname and receiver fields but not for the trimmed send fields.
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, ResourceUtils.getString5(this, R.string.net_err));
            return false;
        }
        if (TextUtils.isEmpty(nicknameEditText)) {
            ToastUtils.showToastRes(this, R.string.email_not_null);
            return false;
        }
        if (TextUtils.isEmpty(sendUsernameEditText)) {
            ToastUtils.showToastRes(this, R.string.email_not_null);
            return false;
        }
        if (TextUtils.isEmpty(sendPasswordEditText)) {
            ToastUtils.showToastRes(this, R.string.password_not_null);
            return false;
        }
        if (TextUtils.isEmpty(receiverUsernameEditText)) {
            ToastUtils.showToastRes(this, R.string.email_not_null);
            return false;
        }
        if (TextUtils.isEmpty(receiverPasswordEditText)) {
            ToastUtils.showToastRes(this, R.string.password_not_null);
            return false;
        }
        return true;
    }

    /**
     * The class has the same name as the interface it implements, so the interface is written with
     * its full package name to avoid referring to itself.
     */
    private class MailCallback implements com.elnoren.email.activity.MailCallback {

        @Override
        public void onSuccess(Object data) {
            // The result arrives as Object: onSuccess expects a Session and onError a
            // MessagingException, and any other type fails the cast.
            Session session = (Session) data;
            handleSuccess(session);
        }

        @Override
        public void onError(Object result) {
            MessagingException e = (MessagingException) result;
            handleError(e);
        }

        /**
         * @Title: handleSuccess
         * @Description: 登录成功
         */
        public void handleSuccess(final Session session) {
            if (session != null) {

                // The binding is built from the uid and user name stored in preferences, not from
                // the credentials typed on this screen.
                saveAccountBind();
                // The session is published to both AppConfig.mailSession and SessionHolder, the
                // two places that saveAndLogin cleared.
                AppConfig.mailSession = session;
                SessionHolder.getInstance().setSession(session);
                // Order matters: the IMAP settings are derived from the SMTP settings, and both
                // must be in place before the account is saved.
                AccountStorage.applySmtpConfig(username, password);
                AccountStorage.applyImapConfig();
                AccountStorage.saveAccount(AccountServerSettingActivity.this);
                hideLoading();
                // fromStudy from the launch intent selects the edit-email screen, which gets the
                // original address and editType 2; otherwise the home screen opens.
                if (fromStudy) {
                    openEditEmailActivity();
                } else {
                    openHomeActivity();
                }
            }
        }

        /**
         * @Title: handleError
         * @Description: 登录出错
         */
        public void handleError(MessagingException e) {
            hideLoading();
            // The authentication-failure code shows its own message; any other error shows the
            // error's message.
            final String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
            final boolean authFailed = message.contains(LoginError.AUTHENTICATIONFAILED.getErrorCode());
            // The toast is posted with runOnUiThread because this callback follows a login that
            // was started on a pool thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(AccountServerSettingActivity.this,
                            authFailed ? LoginError.AUTHENTICATIONFAILED.toString() : message);
                }
            });
        }

    }

    /**
     * saveAndLogin sets these before the background login starts, and handleSuccess reads them
     * again when it stores the SMTP configuration.
     */
    private String username;
    private String password;

    public void saveAndLogin() {
        // The old session is cleared first, so a failed attempt leaves no session in either
        // holder.
        AppConfig.mailSession = null;
        SessionHolder.getInstance().clearSession();
        username = sendUsername.getText().toString().trim();
        password = sendPassword.getText().toString();
        showLoading(R.string.logining_message);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MailAuthenticator authenticator = new MailAuthenticator();
                MailCallback callback = new MailCallback();
                authenticator.login(username, password, callback);
            }
        };
        // The login runs on the pool, keeping the network call off the main thread; the outcome
        // comes back through MailCallback.
        ThreadUtils.executeOnPool(runnable);
    }


    private void saveAccountBind() {
        AccountBindDao dao = new AccountBindDao(this);
        AccountBind accountBind = new AccountBind();
        // The record is marked current and carries the uid and user name from preferences and the
        // value from CurrentUidCache; it is then passed to updateAccountBind.
        accountBind.setCurrent(Account.CURRENT.getDefaultValue());
        accountBind.setUid(spConfig.getInt("sp_uid"));
        String studyUid = CurrentUidCache.getInstance().getCredentials(this);
        accountBind.setStudyUid(studyUid);
        String userName = spConfig.getString("sp_userName");
        accountBind.setLoginName(userName);
        dao.updateAccountBind(accountBind);
    }
}
