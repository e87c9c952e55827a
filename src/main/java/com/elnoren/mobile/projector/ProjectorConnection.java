/*
 * Ties a service binding to a projection session: on connect the binder gets the activity and
 * starts connecting, and on disconnect the session is stopped.
 */
package com.elnoren.mobile.projector;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ProjectorConnection implements ServiceConnection {

    private Activity activity;

    private ProjectorService2 service;

    public ProjectorConnection(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder bd) {
        // The cast needs the bound service to return a ProjectorService2 in this same process.
        service = (ProjectorService2) bd;
        service.attachActivity(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service.stopService();
    }
}
