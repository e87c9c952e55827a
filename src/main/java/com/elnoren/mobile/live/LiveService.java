/*
 * Builds and runs the floating live window. A "live" start command stores the params and sub
 * title, then showFloatWindow replaces any earlier window with a new LiveController view added to
 * the window manager and started. If the start fails, the window is removed and the service stops
 * itself. A tap on the window calls backToLive, which tears the window down, reopens LiveActivity
 * and stops the service. The floatController field is the one window shared by these paths.
 */
package com.elnoren.mobile.live;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Keeps a minimized live going in a small floating window over other screens. Started by
 * LiveActivity with "flag" "live", the "liveParams" and the "subTitle"; a tap on the window opens
 * the live page again (as started from the float view) and ends the floating window.
 */
public class LiveService extends Service {

    private WindowManager windowManager;
    private LiveController floatController;
    private LiveParams liveParams;
    private String subTitle;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other flag is ignored, and any window already shown stays as it is.
        if (intent != null && "live".equals(intent.getStringExtra("flag"))) {
            liveParams = intent.getParcelableExtra("liveParams");
            subTitle = intent.getStringExtra("subTitle");
            showFloatWindow();
        }
        // If the process is killed, the service is not recreated, since no params would be
        // redelivered to rebuild the window.
        return START_NOT_STICKY;
    }

    private void showFloatWindow() {
        // A second start replaces the window instead of adding another controller.
        removeFloatWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Touches outside the small window pass through to the screens below, and key input stays
        // with them.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        // A third of the screen width; the live window keeps its own 16:9 height.
        params.width = getResources().getDisplayMetrics().widthPixels / 3;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        floatController = new LiveController(this);
        floatController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLive();
            }
        });
        windowManager.addView(floatController, params);
        try {
            floatController.start(liveParams, subTitle, true);
        } catch (LiveException e) {
            Log.e("live_tag", Log.getStackTraceString(e));
            // The view is already attached at this point, so it is taken down before the service
            // stops.
            removeFloatWindow();
            stopSelf();
        }
    }

    private void backToLive() {
        removeFloatWindow();
        Intent intent = new Intent(this, LiveActivity.class);
        // Needed because the activity is started from a service context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(LiveActivity.LIVE_PARAMS, liveParams);
        intent.putExtra(LiveActivity.SUB_TITLE, subTitle);
        intent.putExtra(LiveActivity.IS_START_FROM_FLOAT_VIEW, true);
        startActivity(intent);
        stopSelf();
    }

    private void removeFloatWindow() {
        // The null check turns repeated calls into no-ops.
        if (floatController == null) {
            return;
        }
        try {
            floatController.destroy();
        } catch (LiveException e) {
            Log.e("live_tag", Log.getStackTraceString(e));
        }
        // A failing destroy is only logged, so the view is still detached and the field cleared.
        windowManager.removeView(floatController);
        floatController = null;
    }

    @Override
    public void onDestroy() {
        removeFloatWindow();
        super.onDestroy();
    }
}
