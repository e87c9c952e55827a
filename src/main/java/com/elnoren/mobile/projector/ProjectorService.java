/*
 * A bound service that registers its class name with the application when created. On each bind it
 * builds a ProjectorService2 from the intent's "args" bundle and returns it as the binder.
 */
package com.elnoren.mobile.projector;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elnoren.mobile.AppFlags;

public class ProjectorService extends Service {
	

    @Override
    public void onCreate() {
        super.onCreate();
        ((AppFlags)getApplication()).register(ProjectorService.class.getName());
     }

	private ProjectorService2 binder;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		Bundle args = intent.getBundleExtra("args");
        binder = new ProjectorService2(args);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Relies on onBind having run first to set binder.
		binder.stopService();
		return super.onUnbind(intent);
	}
	
}
