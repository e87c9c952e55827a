package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elnoren.mobile.app.AppDelegate;
import com.elnoren.mobile.login.LoginParser;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.db.CourseResourceDao;
import com.elnoren.mobile.resource.db.ResourceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that owns signing in and out. Screens bind it (AccountServiceConnector and the
 * ServiceConnections of the login fragments) and use its AccountBinder to check the session, to
 * open the login screen when a job needs a signed-in user, and to run a login request.
 */
public class AccountService extends Service {

    private final AccountBinder binder = new AccountBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.release();
        super.onDestroy();
    }

    public class AccountBinder extends Binder {

        private final List<UnitSelectListener> listeners = new ArrayList<UnitSelectListener>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private boolean isLoggedIn() {
            return LoginSession.getInstance(AccountService.this).isLoggedIn();
        }

        private void startLogin(Context context, int requestCode) {
            Intent intent = new Intent(context, LoginActivity.class);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        /**
         * Opens the login screen (result to requestCode) when nobody is signed in.
         *
         * @return true when the login screen was opened, false when already signed in
         */
        public boolean startLoginIfNeeded(Activity activity, int requestCode, int accountId) {
            if (isLoggedIn()) {
                return false;
            }
            startLogin(activity, requestCode);
            return true;
        }

        /**
         * Same as startLoginIfNeeded, for an app tile whose login id and properties come with it.
         */
        public boolean requireLogin(Activity activity, int requestCode, int loginId, String properties) {
            return startLoginIfNeeded(activity, requestCode, loginId);
        }

        public boolean loginIfNeeded(Context context, int requestCode, int accountId) {
            if (isLoggedIn()) {
                return false;
            }
            startLogin(context, requestCode);
            return true;
        }

        /**
         * @return true when signed in; otherwise opens the login screen and returns false
         */
        public boolean checkLogin(Context context, int requestCode) {
            if (isLoggedIn()) {
                return true;
            }
            startLogin(context, requestCode);
            return false;
        }

        /**
         * @return whether a login is required; when it is and startLogin is set, the login
         * screen is opened (with the next intent to run afterwards, if any)
         */
        public boolean isLoginRequired(Activity activity, boolean startLogin, Intent nextIntent, int requestCode, int accountId) {
            if (isLoggedIn()) {
                return false;
            }
            if (startLogin) {
                Intent intent = new Intent(activity, LoginActivity.class);
                if (nextIntent != null) {
                    intent.putExtra("nextIntent", nextIntent);
                }
                activity.startActivityForResult(intent, requestCode);
            }
            return true;
        }

        public boolean needLogin(Activity activity) {
            return startLoginIfNeeded(activity, 0, 0);
        }

        /**
         * Runs the login request of the given URL off the main thread; on success the session
         * keeps the user and unit, then on the main thread the user's resources are fetched from the
         * server (ResourceManager.loadDefault) when the phone keeps none of them, and the listeners hear of it.
         */
        public void login(final Context context, final String loginUrl, final int accountType) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final LoginResult result = new LoginParser().parseLoginResponse(loginUrl);
                    // as the first-commit lists' default load, only a user the phone keeps no resources of takes the server's
                    // list: the order and folders given on the phone stay over a sign-out and in again
                    final boolean keepsNone = result.getResultCode() != 1 || result.getUserInfo() == null
                            || ResourceStore.getInstance(context).listByOwner(result.getUserInfo().getId()).isEmpty()
                            && CourseResourceDao.getInstance(context).listByUserId(result.getUserInfo().getId()).isEmpty();
                    if (result.getResultCode() == 1 && result.getUserInfo() != null) {
                        // the reply has no password: the session keeps the one sent, for the re-logins that use it
                        result.getUserInfo().setPassword(Uri.parse(loginUrl).getQueryParameter("pwd"));
                        LoginSession.getInstance(context).login(result.getUserInfo(), result.getUnitInfo());
                        AppDelegate.getInstance(context).initChat();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getResultCode() == 1 && result.getUserInfo() != null && keepsNone) {
                                ResourceManager.getInstance().loadDefault(context);
                            }
                            notifyResult(result);
                        }
                    });
                }
            }).start();
        }

        private void notifyResult(LoginResult result) {
            for (UnitSelectListener listener : new ArrayList<UnitSelectListener>(listeners)) {
                if (result.getResultCode() == 1 && result.getUserInfo() != null) {
                    listener.onUnitUserSelected(result.getUnitInfo(), result.getUserInfo());
                } else {
                    listener.onLoginResult(result);
                }
            }
        }

        public void logout() {
            LoginSession.getInstance(AccountService.this).logout();
        }

        public void addListener(UnitSelectListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(UnitSelectListener listener) {
            listeners.remove(listener);
        }

        public void addLoginListener(UnitSelectListener listener) {
            addListener(listener);
        }

        public void removeLoginListener(UnitSelectListener listener) {
            removeListener(listener);
        }

        public void release() {
            listeners.clear();
        }
    }
}
