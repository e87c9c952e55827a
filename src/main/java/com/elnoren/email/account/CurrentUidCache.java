/*
 * Connects account handling to an EmailHost delegate and signs in to mail. Saving and reading
 * credentials go straight to the host. autoLogin looks up the bound login name, reads its server
 * settings and signs in on a worker thread. A successful login publishes the session to AppConfig
 * and SessionHolder and saves the account. The failed-upload and polling timers start right after
 * the login is handed off, without waiting for its result.
 */
package com.elnoren.email.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.dao.AccountBindDao;
import com.elnoren.email.dao.ServerDao;
import com.elnoren.email.activity.MailCallback;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.AccountStorage;
import com.elnoren.email.utils.FailUploadTimer;
import com.elnoren.email.utils.LogUtils2;
import com.elnoren.email.utils.MailAuthenticator;
import com.elnoren.email.utils.PollTimer;
import com.elnoren.email.utils.SessionHolder;
import com.elnoren.email.utils.ThreadUtils;

import javax.mail.MessagingException;
import javax.mail.Session;

/**
 * 学号管理/绑定类
 */

public class CurrentUidCache {

    private static final String TAG = "StudyAccountHelper.class";
    /**
     * Host that backs credential storage; it stays null until setDelegate is called.
     */
    private EmailHost delegate;

    private CurrentUidCache() {
    }

    public static CurrentUidCache getInstance() {
        return AutoLoginHolder.INSTANCE;
    }

    /**
     * The holder class delays creating the instance until getInstance first touches it, and JVM
     * class initialization ensures it is created once.
     */
    private static class AutoLoginHolder {
        private static CurrentUidCache INSTANCE = new CurrentUidCache();

    }

    public void onContextReady(Context context) {
    }

    public void onCredentialsReady(Context context, String uid) {
    }

    public void saveCredentials(Context context, String result) {
        if (delegate != null) {
            delegate.saveRecipients(context, result);
        }
    }

    /**
     * Returns null when no host has been set, so callers must handle that as well as whatever the
     * host returns.
     */
    public String getCredentials(Context context) {
        if (delegate != null) {
            return delegate.readRecipients(context);
        }
        return null;
    }

    public void setDelegate(EmailHost emailHost) {
        this.delegate = emailHost;
    }

    private void autoLogin(final Context context, final String studyUid) {
        try {
            // An existing session skips the login. The timers below still start, so a repeat call
            // creates and starts new timers again.
            if (AppConfig.mailSession == null) {
                LogUtils2.debug(TAG,"执行邮箱自动登录");
                // Maps the given id to the bound login name. An empty result means there is no
                // binding, and the login is skipped.
                String uid = new AccountBindDao(context).queryStudyUid(studyUid);
                if (!TextUtils.isEmpty(uid)) {
                    final ServerInfo serverInfo = fetchServerInfo(context, uid);
                    final String studyUid1 = uid;
                    // The network login runs off the calling thread. Recipients are fetched first
                    // on that same worker, before authentication begins.
                    ThreadUtils.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            CurrentUserCache.getInstance().fetchRecipients(context);
                            new MailAuthenticator().login(serverInfo.getLoginName(), serverInfo.getPassword(), new MailCallback() {
                                @Override
                                public void onError(Object error) {
                                    handleError((MessagingException) error);
                                }

                                @Override
                                public void onSuccess(Object success) {
                                    handleSession((Session) success);
                                }

                                public void handleSession(Session session) {
                                    // A null session on success leaves AppConfig.mailSession null,
                                    // so a later autoLogin call will try to log in again.
                                    if (session != null) {
                                        AppConfig.mailSession = session;
                                        SessionHolder.getInstance().setSession(session);
                                        AccountStorage.applyImapConfig();
                                        AccountStorage.saveAccount(context);
                                        LogUtils2.debug(TAG,studyUid1 + " Auto Login Success");
                                    }
                                }

                                public void handleError(MessagingException e) {
                                    LogUtils2.debug(TAG,"Email Auto Login Failed" + Log.getStackTraceString(e));
                                }

                            });
                        }
                    });
                }
            }
            // Runs as soon as the login is handed to the worker, so the timers may start before
            // any session exists.
            startMailWatcher(context);
            startContactSync(context);
        } catch (Exception e) {
            LogUtils2.debug(TAG,"Email Auto Login Failed" + Log.getStackTraceString(e));
        }
    }

    private void startMailWatcher(Context context) {
        FailUploadTimer failUploadTimer = new FailUploadTimer(context);
        failUploadTimer.start();
    }

    private void startContactSync(Context context) {
        PollTimer pollTimer = new PollTimer(context);
        pollTimer.start();
    }

    /**
     * Returns the server record stored for the login name passed in; what a missing row yields
     * depends on ServerDao.
     */
    private ServerInfo fetchServerInfo(Context context, String studyUid) {
        ServerDao serverDao = new ServerDao(context);
        return serverDao.getServerByLoginName(studyUid);
    }
}
