package com.elnoren.mobile.projector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives com.elnoren.mobile.broadcast.screen_capture. Status 1 in "args" binds ProjectorService
 * with those args (the device chosen) through a ProjectorConnection on the activity that opened the
 * projector settings; status 0, or no args (CLIENT_STOP_PROJECTOR, or the service stopping itself),
 * unbinds it, which ends the projection.
 */
class ScreenCaptureReceiver extends BroadcastReceiver {

    final Context app;

    Activity activity;

    private ProjectorConnection connection;

    ScreenCaptureReceiver(Context app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle args = intent.getBundleExtra("args");
        if (args != null && args.getInt("status") == 1) {
            if (connection == null) {
                connection = new ProjectorConnection(activity);
                Intent service = new Intent(app, ProjectorService.class);
                service.putExtra("args", args);
                app.bindService(service, connection, Context.BIND_AUTO_CREATE);
            }
        } else if (connection != null) {
            app.unbindService(connection);
            connection = null;
        }
    }
}
