package com.elnoren.mobile.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.chat.manager.CallReceiverManager;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

/**
 * App-wide start state shared by the launcher (SplashActivity) and the deep-link entry
 * (JumpActivity): whether the app has been set up already in this process, whether the IM client is
 * signed in, and the wait for the third-party web view before the first screen opens.
 */
public class AppDelegate {

    private static AppDelegate instance;

    private final Context context;
    private volatile boolean cacheReady;
    private volatile boolean chatInitialized;

    private AppDelegate(Context context) {
        this.context = context;
    }

    public static synchronized AppDelegate getInstance(Context context) {
        if (instance == null) {
            instance = new AppDelegate(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True once the app has been set up in this process (a later launcher start just finishes).
     */
    public boolean isCacheReady() {
        return cacheReady;
    }

    public void setCacheReady(boolean cacheReady) {
        this.cacheReady = cacheReady;
    }

    public boolean isChatInitialized() {
        return chatInitialized;
    }

    public void setChatInitialized(boolean chatInitialized) {
        this.chatInitialized = chatInitialized;
    }

    /**
     * Calls back on the main thread once the web view can be created. The web view of this build
     * (the X5 stand-in over android.webkit) needs no set-up, so the answer comes with the next
     * main-loop turn.
     */
    public void awaitThirdPartWebView(final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(true);
            }
        });
    }

    /**
     * Set-up done after the splash, before the main screen opens.
     */
    public void initApp() {
        cacheReady = true;
        if (LoginSession.getInstance(context).isLoggedIn()) { // a restarted phone has dropped the reminders' alarms
            new AlarmScheduler(context).updateByString(LoginSession.getInstance(context).getUid());
        }
        initChat();
    }

    /**
     * Signs the IM client in as the signed-in app user (by the user id; the app keeps no IM password of its
     * own) and registers the receiver of incoming calls once. Nothing is done while nobody is signed in.
     * Called at process start too (AppFlags), where the chat does not count as up until the app's start
     * (splash or link) has run: the launcher and JumpActivity read that flag as the app being started.
     */
    public void initChat() {
        if (!LoginSession.getInstance(context).isLoggedIn()) {
            return;
        }
        EMClient.getInstance().init(context, new EMOptions());
        EMClient.getInstance().login(LoginSession.getInstance(context).getUid(), "", new EMCallBack() {
            @Override
            public void onSuccess() {
                chatInitialized = cacheReady;
                CallReceiverManager callReceiverManager = CallReceiverManager.getInstance();
                if (!callReceiverManager.isRegistered()) {
                    callReceiverManager.registerCallReceiver(context);
                    callReceiverManager.receiverRegistered = true;
                }
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Signs the IM client out with the app user (the local client forgets that user's conversations).
     */
    public void logoutChat() {
        EMClient.getInstance().logout(true);
        chatInitialized = false;
    }

    public abstract static class InitCallback {
        public abstract void onResult(boolean success);
    }
}
