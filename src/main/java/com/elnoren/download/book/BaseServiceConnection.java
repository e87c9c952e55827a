package com.elnoren.download.book;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the service named by getServiceAction (in this app's package) and keeps the Context it
 * was bound from.
 */
public abstract class BaseServiceConnection implements ServiceConnection {

    protected Context context;

    protected abstract String getServiceAction();

    public void init(Context context) {
        this.context = context;
        Intent intent = new Intent(getServiceAction());
        intent.setPackage(context.getPackageName());
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
