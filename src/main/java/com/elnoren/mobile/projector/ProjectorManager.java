/*
 * Process-wide singleton that starts and stops screen projection by sending screen_capture
 * broadcasts, which a ScreenCaptureReceiver registered on the application context picks up.
 * openSettings registers that receiver and records the activity, so it must come first.
 * startProjection sends an "args" bundle with status 1 and the device, and stopProjection sends
 * status 0. The device field holds the PC of the session whose socket connected.
 */
package com.elnoren.mobile.projector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

public class ProjectorManager {

    public static final int DEFAULT_PORT = 7003;

    /** Setting (System property) for the projector PC's TCP port, default DEFAULT_PORT. */
    public static final String PORT_PROPERTY = "elnoren.projector.port";

    private static ProjectorManager INSTANCE = new ProjectorManager();

    /**
     * Set by the session once its socket connects and cleared again by stopService, which shows
     * its toast only while this is non-null.
     */
    private Device device;

    private ScreenCaptureReceiver receiver;

    private ProjectorManager() {

    }

    public static ProjectorManager getInstance() {
        return INSTANCE;
    }

    /**
     * From here on the screen_capture broadcasts start and stop the projection (ScreenCaptureReceiver),
     * on behalf of the activity that opened the settings last.
     */
    public void openSettings(Activity activity) {
        Context app = activity.getApplicationContext();
        // A new receiver is registered only when none exists or the application context has
        // changed, so repeated calls from the same app don't register duplicates.
        if (receiver == null || receiver.app != app) {
            receiver = new ScreenCaptureReceiver(app);
            // From API 33 the export flag can be passed; not exported keeps other apps' broadcasts
            // away from the receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(receiver, new IntentFilter("com.elnoren.mobile.broadcast.screen_capture"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(receiver, new IntentFilter("com.elnoren.mobile.broadcast.screen_capture"));
            }
        }
        receiver.activity = activity;
        activity.startActivity(new Intent(activity, ProjectorSettingsActivity.class));
    }

    public void stopProjection(Activity activity) {
        Intent intent = new Intent("com.elnoren.mobile.broadcast.screen_capture");
        Bundle args = new Bundle();
        args.putInt("status", 0);
        intent.putExtra("args", args);
        activity.sendBroadcast(intent);
    }

    public void startProjection(Activity activity, Device device) {
        Intent intent = new Intent("com.elnoren.mobile.broadcast.screen_capture");
        Bundle args = new Bundle();
        args.putInt("status", 1);
        args.putParcelable("device", device);
        intent.putExtra("args", args);
        activity.sendBroadcast(intent);
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

}
