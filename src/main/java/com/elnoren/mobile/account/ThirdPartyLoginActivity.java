/*
 * The sign-in runs through the bound AccountService rather than in this activity. onCreate binds,
 * and onServiceConnected registers this activity as the binder's listener and starts the login.
 * The outcome comes back through the listener methods: onUnitUserSelected opens the main screen,
 * onLoginResult shows an error and opens the login form, and onCancel just closes. onDestroy
 * detaches the listener and unbinds, but only once a binder has arrived.
 */
package com.elnoren.mobile.account;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.contacts.ContactsSyncManager;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.helper.AccountLoginHelper;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.login.ui.UnitSelectListener;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

/**
 * Signs in with the parameters of a login link (cxstudy://cxstudy/login?..., see
 * LoginLinkIntents): the query string in the "params" extra goes to the server's third-party
 * login. On success the main screen opens; on failure the error is shown and the login screen
 * opens.
 */
public class ThirdPartyLoginActivity extends BaseActivity2 implements ServiceConnection, UnitSelectListener {

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; onDestroy uses it to
     * decide whether there is a listener to remove and a binding to release.
     */
    private AccountService.AccountBinder accountBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView messageView = new TextView(this);
        messageView.setText("正在登录…");
        setContentView(messageView);
        // The login cannot start here, because the binder arrives later in onServiceConnected;
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, AccountService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        accountBinder = (AccountService.AccountBinder) service;
        // Registered before login() so that no result callback can be missed.
        accountBinder.addListener(this);
        String params = getIntent().getStringExtra("params");
        accountBinder.login(this, ApiUrls.getThirdPartyLoginUrl(params), 0);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        accountBinder = null;
    }

    @Override
    public void onUnitUserSelected(UnitInfo unit, UserInfo user) {
        // as the login form's sign-in: pushes reach this account, and 会话 gets its colleagues
        AccountLoginHelper.handleLoginSuccess(this);
        new ContactsSyncManager(this).syncDepartments(null);
        Intent intent = new Intent(this, MainTabActivity.class);
        // CLEAR_TOP removes screens above an existing MainTabActivity in its task, so the main
        // screen ends up on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onLoginResult(LoginResult result) {
        String detail = result != null ? result.getErrorDetail() : null;
        // When there is no result or its detail is empty, the generic "登录失败" text is shown
        // instead.
        Toast.makeText(this, TextUtils.isEmpty(detail) ? "登录失败" : detail, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (accountBinder != null) {
            accountBinder.removeListener(this);
            unbindService(this);
        }
        super.onDestroy();
    }
}
