/*
 * Lists the accounts bound to the CurrentUidCache credentials and switches to a tapped one after
 * confirmation. Confirming records the account named in the sp_userName preference as the current
 * binding. It then loads the stored server record for the chosen login name and logs in with it on
 * a background thread. Success stores the session in AppConfig and SessionHolder, saves the
 * account through AccountStorage and opens the home screen; failure shows a toast.
 */
package com.elnoren.email.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.SwitchUserAdapter;
import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.bean.User;
import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.dao.ServerDao;
import com.elnoren.email.enums.Account;
import com.elnoren.email.enums.LoginError;
import com.elnoren.email.utils.AccountStorage;
import com.elnoren.email.utils.DialogUtils;
import com.elnoren.email.utils.MailAuthenticator;
import com.elnoren.email.utils.NetworkUtils2;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.SessionHolder;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;

import javax.mail.MessagingException;
import javax.mail.Session;

public class SwitchAccountActivity extends SwipeToolbarActivity implements View.OnClickListener {

    private ListView listView;


    SwitchUserAdapter accountAdapter;

    /**
     * A second PrefUtils over the same spConfigInfo preferences as the inherited spConfig, created
     * in initView.
     */
    PrefUtils spConfig2;
    /**
     * Assigned when the confirmation dialog is built; the button listener reads this field, which
     * is set by the time a button can be pressed.
     */
    Dialog dialog;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        // initView must run first, because initData attaches the adapter to the list view found
        // there.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_switch_account;
    }

    @Override
    protected void initView() {
        spConfig2 = new PrefUtils(this, "spConfigInfo");

        listView = (ListView) findViewById(R.id.userListLv);

        setSendVisible(false);
        setPicVisible(false);
        setTitle(ResourceUtils.getString5(this, R.string.switch_account));
    }

    @Override
    protected void initData() {

        accountAdapter = new SwitchUserAdapter(this);
        listView.setAdapter(accountAdapter);
        // 加载账号
        loadAccounts();
        setItemClick();

    }

    private void setItemClick() {

        setBackClick();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the adapter is missing or empty.
                if (accountAdapter == null || accountAdapter.getCount() <= 0) return;
                final User selectedUser = (User) accountAdapter.getItem(position);
                // Tapping the account already stored as sp_userName does nothing, so only a
                // different account reaches the dialog.
                if (selectedUser.getLoginName().equals(spConfig2.getString("sp_userName")))
                    return;
                DialogUtils.getInstance();
                dialog = DialogUtils.showDialogWithButtons(SwitchAccountActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.tv_cancel) {
                            dialog.dismiss();
                        } else if (v.getId() == R.id.tv_confirm) {
                            dialog.dismiss();
                            //账号切换
                            saveAccountBind();
                            // Looks up the saved server record for the selected login name.
                            ServerInfo serverInfo = getServerInfo(selectedUser.getLoginName());
                            loginWithServer(serverInfo);
                        }
                    }
                }, ResourceUtils.getString5(SwitchAccountActivity.this, R.string.switch_account),
                        ResourceUtils.getString5(SwitchAccountActivity.this, R.string.cancel),
                        ResourceUtils.getString5(SwitchAccountActivity.this, R.string.commit),
                        String.format(ResourceUtils.getString5(SwitchAccountActivity.this, R.string.switch_this_account_hint),
                                selectedUser.getLoginName()));
            }
        });
    }

    /**
     * 通过登陆名来获得服务器信息
     */
    private ServerInfo getServerInfo(String loginName) {
        return new ServerDao(this).getServerByLoginName(loginName);
    }

    /**
     * 加载当前绑定的账号
     */
    private void loadAccounts() {
        AccountBindDao accountBindDao = new AccountBindDao(this);
        // The adapter gets the query result directly; this runs once from initData, not in
        // onResume.
        accountAdapter.setItems(accountBindDao.queryUsers(CurrentUidCache.getInstance().getCredentials(this)));
    }

    /**
     * 更新绑定
     */
    private void saveAccountBind() {
        AccountBindDao accountBindDao = new AccountBindDao(this);
        AccountBind accountBind = new AccountBind();
        accountBind.setCurrent(Account.CURRENT.getDefaultValue());
        accountBind.setUid(spConfig2.getInt("sp_uid"));
        accountBind.setStudyUid(CurrentUidCache.getInstance().getCredentials(this));
        accountBind.setLoginName(spConfig2.getString("sp_userName"));
        // 生成绑定关系
        accountBindDao.updateAccountBind(accountBind);
    }

    /**
     * 登陆
     */
    private void loginWithServer(final ServerInfo serverInfo) {
        // Checked on the UI thread before the dialog appears, so without a network only a toast is
        // shown and no work is queued.
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, R.string.net_err);
            return;
        }

        showLoading(R.string.logining_message);

        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                // The whole ServerInfo, not a typed username and password, drives this login.
                new MailAuthenticator().loginByServerInfo(serverInfo, new MailCallback<Session, MessagingException>() {
                    @Override
                    public void onError(MessagingException messagingException) {
                        loginFailure(messagingException);
                    }

                    @Override
                    public void onSuccess(Session session) {
                        loginSuccess(session);
                    }

                    public void loginSuccess(Session session) {
                        if (session != null) {
                            AppConfig.mailSession = session;
                            SessionHolder.getInstance().setSession(session);
                            // Unlike the server settings screen, the server record itself is
                            // applied here instead of an email and password.
                            AccountStorage.applyServerInfo(serverInfo);
                            AccountStorage.applyImapConfig();
                            AccountStorage.saveAccount(SwitchAccountActivity.this);
                            // The dialog and navigation are posted to the main thread because the
                            // login was started from a background task.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    startHome();
                                    finish();
                                }
                            });

                        }
                    }


                    public void loginFailure(final MessagingException e) {
                        // Every failure ends the loading dialog and says why: an authentication
                        // failure with its own message, any other error with the error's message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // String.valueOf turns a null message into the text null, so
                                // contains cannot throw, and a null message falls to the other
                                // branch.
                                if (String.valueOf(e.getLocalizedMessage()).contains(LoginError.AUTHENTICATIONFAILED.getErrorCode())) {
                                    ToastUtils.showToast(SwitchAccountActivity.this, LoginError.AUTHENTICATIONFAILED.toString());
                                } else {
                                    ToastUtils.showToast(SwitchAccountActivity.this, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    private void startHome() {
        // Started without the clear-top flag used by the server settings screen; this screen then
        // finishes.
        Intent intent = new Intent(this, EmailPullHomeActivity.class);
        startActivity(intent);
        finish();
    }
}
