/*
 * Lets the user check and submit mail server settings for the account passed in the starting
 * intent under "user". initView loads the stored server record for that login name and makes it
 * the user's SMTP settings. It derives matching IMAP settings from that record, then fills both
 * forms with the server names locked. The send button validates the form and logs in on a
 * background thread with the SMTP username and password. Success stores the session in AppConfig
 * and SessionHolder, updates the account binding and saved account, and opens the home screen;
 * failure shows a toast.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.bean.User;
import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.dao.ServerDao;
import com.elnoren.email.enums.Account;
import com.elnoren.email.enums.LoginError;
import com.elnoren.email.enums.ProtocolType;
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

public class ServerSettingActivity extends SwipeToolbarActivity implements View.OnClickListener {

    private TextView titleView,                                    //标题栏
            sendButton;                                // 发送按钮
    private ImageView backIcon;                                    //返回
    private EditText imapServerEdit,                                //imap服务器
            imapPwdEdit,                                    //imap密码
            imapPortEdit,                                    //imap端口
            smtpServerEdit,                                //stmp服务器
            smtpPwdEdit,                                    //stmp密码
            smtpPortEdit;                                    //stmp端口
    private EmailAutoCompleteView imapUsernameView,                //imap用户名
            smtpUsernameView;                            //stmp用户名
    private CheckBox imapSslBox,                                    //imap是否加密
            smtpSslBox;                                //stmp是否加密
    /**
     * Looks up saved server records by login name; it is created in initView before the lookup
     * needs it.
     */
    private ServerDao serverHelper;                        //服务器信息DAO
    /**
     * Arrives as a Serializable intent extra, and saveServerInfo overwrites its fields in place
     * before the form is filled.
     */
    private User user;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_setting;
    }

    @Override
    public void initView() {
        serverHelper = new ServerDao(this);
        user = (User) getIntent().getSerializableExtra("user");
        titleView = (TextView) findViewById(R.id.tv_actionbar);
        backIcon = (ImageView) findViewById(R.id.iv_jiantou);
        sendButton = (TextView) findViewById(R.id.actionbar_tv_send);

        //IMAP
        imapServerEdit = (EditText) findViewById(R.id.et_imap_server);
        imapUsernameView = (EmailAutoCompleteView) findViewById(R.id.et_imap_username);
        imapPwdEdit = (EditText) findViewById(R.id.et_imap_pwd);
        imapPortEdit = (EditText) findViewById(R.id.et_imap_server_port);
        imapSslBox = (CheckBox) findViewById(R.id.cb_imap_ssl);

        //STMP
        smtpServerEdit = (EditText) findViewById(R.id.et_stmp_server);
        smtpUsernameView = (EmailAutoCompleteView) findViewById(R.id.et_stmp_username);
        smtpPwdEdit = (EditText) findViewById(R.id.et_stmp_pwd);
        smtpPortEdit = (EditText) findViewById(R.id.et_stmp_server_port);
        smtpSslBox = (CheckBox) findViewById(R.id.cb_stmp_ssl);

        titleView.setText(ResourceUtils.getString5(this, R.string.server_setting));
        setPicVisible(false);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(ResourceUtils.getString5(this, R.string.commit));
        backIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Must run before the fields are filled, because the values shown below come from the SMTP
        // and derived IMAP records set here, not from the user as it arrived in the intent.
        saveServerInfo(getServerInfo(user.getLoginName()));
        imapServerEdit.setText(user.getIMAPInfo().getServerName());
        // Server names are shown but cannot be edited; login names, passwords, ports and the SSL
        // boxes stay editable.
        imapServerEdit.setEnabled(false);
        if (!TextUtils.isEmpty(user.getIMAPInfo().getServerName())) {
            // Moves the cursor to the end of the name; this is skipped for an empty or null name.
            imapServerEdit.setSelection(user.getIMAPInfo().getServerName().length());
        }
        imapPortEdit.setText(String.valueOf(user.getIMAPInfo().getPort()));
        imapUsernameView.setText(user.getIMAPInfo().getLoginName());
        imapPwdEdit.setText(user.getIMAPInfo().getPassword());
        // The box is ticked only when the stored connection type equals the encrypted type.
        imapSslBox.setChecked(ServerConnectionType.ENCRYPTION.getConnectionType() == user.getIMAPInfo().getConnectionType());

        smtpServerEdit.setText(user.getSTMPInfo().getServerName());
        smtpServerEdit.setEnabled(false);
        smtpPortEdit.setText(String.valueOf(user.getSTMPInfo().getPort()));
        smtpUsernameView.setText(user.getSTMPInfo().getLoginName());
        smtpPwdEdit.setText(user.getSTMPInfo().getPassword());
        smtpSslBox.setChecked(ServerConnectionType.ENCRYPTION.getConnectionType() == user.getSTMPInfo().getConnectionType());
    }

    private ServerInfo getServerInfo(String loginName) {
        return serverHelper.getServerByLoginName(loginName);
    }

    /**
     * 根据服务器信息更新用户
     */
    private void saveServerInfo(ServerInfo smtpServer) {
        user.setSTMPInfo(smtpServer);

        // 根据stmp来更新imap
        ServerInfo imapServer = new ServerInfo();
        imapServer.setServerName(smtpServer.getServerName().replace("smtp", "imap"));
        // An encrypted SMTP connection picks the default encrypted IMAP port; any other type picks
        // the plain default IMAP port.
        imapServer.setPort(ServerConnectionType.ENCRYPTION.getConnectionType() == smtpServer.getConnectionType() ?
                ServerType.IMAP.getDefaultEncryptPort() : ServerType.IMAP.getDefaultPort());

        imapServer.setProtocol(ProtocolType.IMAP.getProtocol());
        imapServer.setLoginName(smtpServer.getLoginName());
        imapServer.setConnectionType(smtpServer.getConnectionType());
        imapServer.setUid(smtpServer.getUid());
        imapServer.setPassword(smtpServer.getPassword());
        imapServer.setValidate(true);
        user.setIMAPInfo(imapServer);

        user.setUid(smtpServer.getUid());
        user.setLoginName(smtpServer.getLoginName());
        user.setPassword(smtpServer.getPassword());

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_jiantou) {
            finish();
        } else if (viewId == R.id.actionbar_tv_send) {
            // Login starts only when every check in validateInput passes; on a failed check that
            // method has already shown a toast.
            if (validateInput()) {
                login();
            }
        }

    }

    /**
     * Checks run in order and stop at the first failure with one toast: network availability, then
     * SMTP email and password, then IMAP email and password. Empty means TextUtils.isEmpty, so an
     * entry of a single space passes.
     */
    private boolean validateInput() {

        String email = smtpUsernameView.getText().toString();
        String password = smtpPwdEdit.getText().toString();

        String imapEmail = imapUsernameView.getText().toString();
        String imapPasswrod = imapPwdEdit.getText().toString();

        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, ResourceUtils.getString5(this, R.string.net_err));
            return false;
        }

        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToastRes(this, R.string.email_not_null);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToastRes(this, R.string.password_not_null);
            return false;
        }

        if (TextUtils.isEmpty(imapEmail)) {
            ToastUtils.showToastRes(this, R.string.email_not_null);
            return false;
        }

        if (TextUtils.isEmpty(imapPasswrod)) {
            ToastUtils.showToastRes(this, R.string.password_not_null);
            return false;
        }

        return true;
    }

    public void login() {

        // Read on the UI thread and captured as finals, because the runnable below runs later on
        // another thread.
        final String email = smtpUsernameView.getText().toString();
        final String password = smtpPwdEdit.getText().toString();
        // The dialog is shown before the work is queued, so it stays visible for the whole login.
        showLoading(R.string.logining_message);
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                // The authenticator receives the SMTP username and password from the form.
                new MailAuthenticator().login(email, password, new MailCallback<Session, MessagingException>() {
                    @Override
                    public void onError(MessagingException messagingException) {
                        loginFailure(messagingException);
                    }

                    @Override
                    public void onSuccess(Session session) {
                        loginSuccess(session);
                    }

                    public void loginSuccess(Session session) {
                        // Only a non-null session leads to saving and navigation.
                        if (session != null) {
                            // Runs first, so the binding is built from the sp_uid and sp_userName
                            // preferences as they stand before AccountStorage saves the account.
                            saveAccountBind();
                            // The session is kept in two places, the static AppConfig field and
                            // the SessionHolder singleton, for other code to read.
                            AppConfig.mailSession = session;
                            SessionHolder.getInstance().setSession(session);
                            AccountStorage.applySmtpConfig(email, password);
                            AccountStorage.applyImapConfig();
                            AccountStorage.saveAccount(ServerSettingActivity.this);
                            // The dialog and navigation are posted to the main thread because the
                            // login was started from a background task.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    startHome();
                                }
                            });
                        }
                    }

                    public void loginFailure(MessagingException e) {
                        hideLoading();
                        // Every failure shows a message, its own for authentication; none closes
                        // the loading dialog silently.
                        if (e.getLocalizedMessage() != null && e.getLocalizedMessage().contains(LoginError.AUTHENTICATIONFAILED.getErrorCode())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(ServerSettingActivity.this, LoginError.AUTHENTICATIONFAILED.toString());
                                }
                            });

                        } else {
                            // Falls back to the exception's toString when it has no localized
                            // message, so the toast always has text.
                            final String message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(ServerSettingActivity.this, message);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * 跟新绑定
     */
    private void saveAccountBind() {
        // Records the account named in the preferences as the active binding. The binding is
        // marked with the CURRENT default value, keyed by sp_uid and sp_userName, and tied to the
        // credentials from CurrentUidCache.
        AccountBindDao bindDao = new AccountBindDao(ServerSettingActivity.this);
        AccountBind accountBind = new AccountBind();
        accountBind.setCurrent(Account.CURRENT.getDefaultValue());
        accountBind.setUid(spConfig.getInt("sp_uid"));
        accountBind.setStudyUid(CurrentUidCache.getInstance().getCredentials(ServerSettingActivity.this));
        accountBind.setLoginName(spConfig.getString("sp_userName"));
        // 生成绑定关系
        bindDao.updateAccountBind(accountBind);
    }

    private void startHome() {
        Intent intent = new Intent(this, EmailPullHomeActivity.class);
        // If the home screen is already in the task, the screens above it are cleared and it is
        // brought forward; this screen then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initData() {

    }
}
