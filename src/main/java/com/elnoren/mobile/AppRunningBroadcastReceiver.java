/*
 * Forwards app start and stop broadcasts to AppRunningHelper by comparing the intent action with
 * the AppActions constants. Any other action is ignored.
 */
package com.elnoren.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.core.util.AppActions;
import com.gartetor.util.AppRunningHelper;

public class AppRunningBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(AppActions.ACTION_APP_START)){
            AppRunningHelper.onAppStart(context);
        }else if(intent.getAction().equals(AppActions.ACTION_APP_STOP)){
            AppRunningHelper.onAppStop(context);
        }
    }
}
