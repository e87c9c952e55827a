/*
 * App widget provider that runs each broadcast inside the RoboGuice context scope: onReceive
 * enters the scope for the receiving context, injects this provider's fields, then offers the
 * intent to handleIntent before the default dispatch.
 */
package com.elnoren.core.inject;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Injector;

import roboguice.RoboGuice;
import roboguice.inject.ContextScope;

public class RoboAppWidgetProvider extends AppWidgetProvider {
	protected ContextScope scope;


	@Override
	public final void onReceive(final Context context, Intent intent) {

        final Injector injector = RoboGuice.getInjector(context);
        final Context previous = injector.getInstance(Context.class);
        scope = injector.getInstance(ContextScope.class);

        scope.enter(context);
        try {
        	injector.injectMembers(this);  
        	
        	if(!handleIntent(context, intent) ){
        		super.onReceive(context, intent);
        	}

        } finally {
            scope.exit(context);
            // Re-enters the Context the injector returned before this broadcast, even if handling
            // threw.
            scope.enter(previous);
        }
    }
	
	
	/**
	 * Return true to consume the intent and skip the default AppWidgetProvider dispatch.
	 */
	protected boolean handleIntent(Context context, Intent intent) {
		return false;
	}

}
