/*
 * Opens the main screen in Robolectric, switches to its Mine tab and clicks the row whose adapter
 * item equals the given text, then returns the activity intent that click started after checking
 * that it targets the expected screen. A bound account service has to be registered before the
 * main activity is built. Intents the main screen starts on its own are drained first, so the only
 * intent left to read is the row's.
 */
package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.elnoren.mobile.login.ui.AccountService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The main screen's Mine tab as a user taps one of its rows: the intent the row starts, for the screen named. */
public final class MineTabRows {

    private MineTabRows() {
    }

    /**
     * Rows are matched by equals against the adapter item, not the row's view. When nothing
     * matches, the method throws an AssertionError naming the missing row.
     */
    public static Intent tap(String row, Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent account = new Intent(app, AccountService.class);
        // Robolectric hands the binder from a freshly created AccountService to any bindService
        // call for this intent, so the main activity's binding succeeds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(account, account.getComponent(),
                Robolectric.buildService(AccountService.class).create().get().onBind(account));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Draining here means the getNextStartedActivity call after the row click sees only the
        // intent that the click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen starts by itself (its permission request)
        }
        ((TabHost) main.findViewById(android.R.id.tabhost)).findViewWithTag(MainTabActivity.TAB_MINE).performClick();
        // Running the queued main-looper tasks lets the fragment transaction from the tab click
        // finish, so the Mine fragment and its view exist below.
        shadowOf(Looper.getMainLooper()).idle();
        // The rows list is taken as the third child, index 2, of the Mine fragment's root view
        // group.
        ListView rows = (ListView) ((ViewGroup) main.getSupportFragmentManager()
                .findFragmentByTag(MainTabActivity.TAB_MINE).getView()).getChildAt(2);
        for (int i = 0; i < rows.getCount(); i++) {
            if (row.equals(rows.getItemAtPosition(i))) {
                // A fresh row view is built from the adapter for the click, and i is passed as
                // both the position and the id.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                Intent started = shadowOf(main).getNextStartedActivity();
                assertEquals(screen.getName(), started.getComponent().getClassName());
                return started;
            }
        }
        throw new AssertionError("no row " + row);
    }
}
