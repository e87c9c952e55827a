package com.elnoren.http;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.locks.LockSupport;

/**
 * Binds the service of this app that answers getAction. bind remembers the Context and binds at
 * once; connect binds again after unbind and, off the main thread, returns once the service is
 * available or the bind failed; isAvailable is true while the service is connected.
 */
public abstract class AbstractServiceConnection implements ServiceConnection {

    private Context context;
    private volatile boolean bound;
    private volatile boolean connected;

    protected abstract String getAction();

    public void bind(Context context) {
        this.context = context;
        connect();
    }

    public void connect() {
        if (!bound) {
            Intent intent = new Intent(getAction());
            intent.setPackage(context.getPackageName());
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
        // off the main thread, wait for the connection, which the main thread delivers
        while (bound && !isAvailable() && Looper.myLooper() != Looper.getMainLooper()) {
            LockSupport.parkNanos(10000000L);
        }
    }

    public void unbind() {
        if (bound) {
            context.unbindService(this);
        }
        bound = false;
        connected = false;
    }

    public boolean isAvailable() {
        return connected;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected = false;
    }
}
