package com.elnoren.mobile.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.email.account.CurrentUserCache;
import com.elnoren.email.utils.AccountStorage;
import com.elnoren.fanya.aphone.ui.chapter.CardWebJsBridge;
import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.mobile.app.AppDelegate;
import com.elnoren.mobile.chat.dao.ConversationFolderDao;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.main.ui.LoginUserListener;
import com.elnoren.mobile.main.ui.MainUiPrefs;
import com.elnoren.mobile.push.PushManager2;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.elnoren.reminder.storage.RemindConstants;
import com.elnoren.reminder.storage.PreferenceHelper;
import com.gartetor.task.TaskCallback2;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user and unit of this device. Kept in memory and in the private preferences file
 * "login_session" (as JSON), so a restarted app is still signed in. AccountService fills it after
 * a successful login and clears it on logout.
 */
public class LoginSession {

    private static final String PREFS_NAME = "login_session";
    private static final String KEY_USER = "user";
    private static final String KEY_UNIT = "unit";
    private static final String KEY_ACCOUNT_PREFIX = "account_";

    private static LoginSession instance;

    private final Context context;
    private final Gson gson = new Gson();
    private UserInfo user;
    private UnitInfo unit;
    private final Map<Integer, LoginInfo> accountInfos = new HashMap<Integer, LoginInfo>();

    private LoginSession(Context context) {
        this.context = context;
        SharedPreferences prefs = prefs();
        String userJson = prefs.getString(KEY_USER, null);
        if (userJson != null) {
            user = gson.fromJson(userJson, UserInfo.class);
            RemindConstants.tempPath = user.getId();
        }
        String unitJson = prefs.getString(KEY_UNIT, null);
        if (unitJson != null) {
            unit = gson.fromJson(unitJson, UnitInfo.class);
        }
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_ACCOUNT_PREFIX)) {
                LoginInfo info = gson.fromJson((String) entry.getValue(), LoginInfo.class);
                accountInfos.put(info.getType(), info);
            }
        }
    }

    public static synchronized LoginSession getInstance(Context context) {
        if (instance == null) {
            instance = new LoginSession(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user; an empty UserInfo (no id) when nobody is signed in, so callers can read
     * fields without a null check.
     */
    public synchronized UserInfo getUser() {
        return user != null ? user : new UserInfo();
    }

    public synchronized UnitInfo getUnit() {
        return unit != null ? unit : new UnitInfo();
    }

    public synchronized String getUid() {
        return user != null ? user.getId() : null;
    }

    public synchronized boolean isLoggedIn() {
        return user != null && user.getId() != null && user.getId().length() > 0;
    }

    /** Nobody is signed in: the app is used as a guest, and nothing is kept in the cloud. */
    public synchronized boolean isGuest() {
        return !isLoggedIn();
    }

    /** The signed-in user's puid (the id that notes and cloud data are kept under). */
    public synchronized String getPuid3() {
        return getUser().getPuid();
    }

    /**
     * Keeps the user and unit of a successful login.
     */
    public synchronized void login(UserInfo user, UnitInfo unit) {
        if (isLoggedIn() && !this.user.getId().equals(user.getId())) {
            logout(); // another account (another unit's, by an invitation code) takes over: the one left goes as at a sign-out
        }
        this.user = user;
        this.unit = unit;
        prefs().edit()
                .putString(KEY_USER, gson.toJson(user))
                .putString(KEY_UNIT, unit != null ? gson.toJson(unit) : null)
                .commit();
        MainUiPrefs.saveUserId(context, user.getId());
        // the reminders are kept under the account that RemindBoxActivity reads from here
        new PreferenceHelper(context, "accountInfo").putString("account", user.getId());
        RemindConstants.tempPath = user.getId();
        new AlarmScheduler(context).updateByString(user.getId());
        // the course pages (fanya) take their user (uid, roleid ...) from AccountStore's user file
        AccountStore.saveUserFile(context, ApiClient.parseUser(LoginUserListener.toUserJson(user), context));
    }

    /**
     * Replaces the stored user (after a profile change) without touching the unit.
     */
    public synchronized void updateUser(UserInfo user) {
        this.user = user;
        prefs().edit().putString(KEY_USER, gson.toJson(user)).commit();
        AccountStore.saveUserFile(context, ApiClient.parseUser(LoginUserListener.toUserJson(user), context)); // the course pages' copy, as at login
    }

    public synchronized void logout() {
        if (user != null) { // the server stops sending this user's pushes to this device
            PushManager2.getInstance().cancelClient(context, new TaskCallback2() {
            });
        }
        user = null;
        unit = null;
        accountInfos.clear();
        prefs().edit().clear().commit();
        MainUiPrefs.clearUserId(context);
        AppDelegate.getInstance(context).logoutChat();
        // the meeting SDK's account (BaseConfig), which it reloads after a restart
        context.getSharedPreferences("rkcloud_base_config", Context.MODE_PRIVATE).edit().clear().commit();
        GroupManager.getInstance(context).clear();
        ContactManager.getInstance(context).clear();
        AttentionManager.getInstance(context).clearCache(); // the follow marks are those of the user who left
        ConversationFolderDao.getInstance(context).clearFolders(); // and so are the chat folders and what is filed in them
        ConversationFolderManager.reset();
        new PreferenceHelper(context, "accountInfo").putString("account", "");
        new AlarmScheduler(context).scheduleStored();
        RemindConstants.tempPath = "";
        AccountStorage.clearAccount(context);
        AccountStore.saveUserFile(context, null);
        CurrentUserCache.getInstance().clearRecipients(context);
        CardWebJsBridge.clearVideoBeans();
    }

    /**
     * The login entry of the given account type (its URL template and extra JSON), or null.
     */
    public synchronized LoginInfo getAccountInfoByType(int type) {
        return accountInfos.get(type);
    }

    /**
     * The account type (login id) whose login entry carries the given account key; 0, the
     * app's own account, when no entry has that key.
     */
    public synchronized int getLoginTypeCode(String accountKey) {
        for (LoginInfo info : accountInfos.values()) {
            if (accountKey != null && accountKey.equals(info.getAccountKey())) {
                return info.getType();
            }
        }
        return 0;
    }

    public synchronized void putAccountInfo(LoginInfo info) {
        accountInfos.put(info.getType(), info);
        prefs().edit().putString(KEY_ACCOUNT_PREFIX + info.getType(), gson.toJson(info)).commit();
    }
}
