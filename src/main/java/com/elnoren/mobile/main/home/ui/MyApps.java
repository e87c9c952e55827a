/*
 * Lists the subscribed apps once, in onCreate. It keeps the stored resources whose contents are
 * AppInfo, converts them to models and shows their names. A tap hands the app to AppLauncher. An
 * AccountService binding supplies the launcher's login checker while the screen lives, and
 * onActivityResult either resumes or drops the app that waited for a login.
 */
package com.elnoren.mobile.main.home.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * "My apps" home tile: the apps the user subscribed (ResourceStore, as the markets keep them), in
 * their order.
 * A row opens through AppLauncher, with its login check; an app that waited for the login is
 * launched when the login returns (request code 992).
 */
public class MyApps extends Activity {

    /**
     * Only results under this code touch the launcher's pending app; other request codes are
     * passed over.
     */
    private static final int REQUEST_APP_LOGIN = 992;

    /**
     * Filled only in onCreate; apps subscribed while the screen is open appear only when it is
     * reopened.
     */
    private final List<AppInfo> apps = new ArrayList<AppInfo>();
    private AppLauncher appLauncher;

    private final ServiceConnection accountConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The checker is set only once the bind completes; a tap before that reaches the
            // launcher with no checker set here.
            appLauncher.setLoginChecker((AccountService.AccountBinder) service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the service connection is lost, so the launcher keeps no stale binder.
            appLauncher.setLoginChecker(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo user = LoginSession.getInstance(this).getUser();
        // Rows keep the order that listByOwner returns; other kinds of resources are skipped.
        for (Resource resource : ResourceStore.getInstance(this).listByOwner(user.getId())) {
            // The test looks at the contents, but the whole resource is converted, and the cast
            // relies on toModel yielding an AppInfo for such resources.
            if (resource.getContents() instanceof AppInfo) {
                apps.add((AppInfo) ResourceConverter.toModel(resource));
            }
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<AppInfo>(this, android.R.layout.simple_list_item_1, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Shows the app name instead of the default toString text.
                view.setText(getItem(position).getName());
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                appLauncher.launchApp(apps.get(position));
            }
        });
        setContentView(listView);

        // Created before bindService, so the connection callback finds it set. The click listener
        // reads it only on a tap, which cannot come before onCreate returns.
        appLauncher = new AppLauncher(this);
        bindService(new Intent(this, AccountService.class), accountConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login launches the waiting app; a cancel or failure drops it so it is not
        // launched later.
        if (requestCode == REQUEST_APP_LOGIN) {
            if (resultCode == RESULT_OK) {
                appLauncher.resumePendingApp();
            } else {
                appLauncher.clearPendingApp();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the bindService made in onCreate.
        unbindService(accountConnection);
        super.onDestroy();
    }
}
