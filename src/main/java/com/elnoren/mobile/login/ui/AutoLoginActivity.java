/*
 * Shows a spinner with a message, binds AccountService and starts the login of the given URL once
 * the connection arrives. The binder's listener callbacks then close the screen. The connection
 * callback is the only place the login starts, so nothing is sent before the binder exists.
 * onDestroy detaches the listener before unbinding, so a result that arrives later does not reach
 * a finished activity.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.ToastUtils;

/**
 * Signs in without a form: runs the login request of the "loginUrl" extra for the account type
 * "accountType" through AccountService while "loadingMsg" is shown. The result is RESULT_OK once
 * the session holds the user; a failed login shows its reason and returns RESULT_CANCELED.
 */
public class AutoLoginActivity extends BaseActivity2 implements UnitSelectListener {

    private AccountService.AccountBinder accountBinder;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The activity is added as a listener before login is called, so the result that
            // AccountService posts back on the main thread reaches it. Missing extras give a null
            // URL and account type 0.
            accountBinder = (AccountService.AccountBinder) service;
            accountBinder.addLoginListener(AutoLoginActivity.this);
            accountBinder.login(AutoLoginActivity.this, getIntent().getStringExtra("loginUrl"),
                    getIntent().getIntExtra("accountType", 0));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            accountBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(new ProgressBar(this));
        TextView message = new TextView(this);
        message.setText(getIntent().getStringExtra("loadingMsg"));
        root.addView(message);
        setContentView(root);
        bindService(new Intent(this, AccountService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onUnitUserSelected(UnitInfo unit, UserInfo user) {
        // AccountService has already stored the user and unit in LoginSession before it posts this
        // callback, so the caller can read the session as soon as it sees RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onLoginResult(LoginResult result) {
        // A null or empty error detail shows no toast, and the result is RESULT_CANCELED either
        // way.
        if (!TextUtils.isEmpty(result.getErrorDetail())) {
            ToastUtils.showText(this, result.getErrorDetail());
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (accountBinder != null) {
            accountBinder.removeLoginListener(this);
        }
        unbindService(connection);
        super.onDestroy();
    }
}
