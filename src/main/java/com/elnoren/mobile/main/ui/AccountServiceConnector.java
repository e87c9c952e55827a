package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.mobile.login.ui.AccountService;

/**
 * Binds an activity to AccountService for as long as the activity shows, so the account service
 * is up (and the session loaded) when the screens it starts need it.
 */
public class AccountServiceConnector implements ServiceConnection {

    private final Activity activity;
    private AccountService.AccountBinder accountBinder;
    private boolean bound;

    public AccountServiceConnector(Activity activity) {
        this.activity = activity;
    }

    public void bindAccountService() {
        bound = activity.bindService(new Intent(activity, AccountService.class), this, Context.BIND_AUTO_CREATE);
    }

    public void unbindAccountService() {
        if (bound) {
            activity.unbindService(this);
            bound = false;
        }
        accountBinder = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        accountBinder = (AccountService.AccountBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        accountBinder = null;
    }
}
