// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMClient.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.util.PathUtil;

/**
 * Entry point of the local IM client: it holds the signed-in user and the chat, group, push and call managers,
 * all of which keep their data in memory for the running process.
 */
public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMPushManager pushManager = new EMPushManager();
    private final EMCallManager callManager = new EMCallManager();
    private Context context;
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        PathUtil.getInstance().initDirs(this.context);
    }

    /**
     * Signs the user in; the local client accepts any non-empty user name. Signing in another user without signing
     * out switches to that user's conversations, as a second device of the same local server would show them.
     */
    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.length() == 0) {
            callback.onError(101, "invalid user name");
            return;
        }
        currentUser = username;
        callback.onSuccess();
    }

    /** Signs out; the users' conversations and the groups stay on the local server for the next sign-in. */
    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    /** Empties the local server (every user's conversations and the groups) and drops the message listeners, as a new installation has it. */
    public void reset() {
        chatManager.clear();
        groupManager.clear();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** The local client is connected while a user is signed in. */
    public boolean isConnected() {
        return currentUser != null;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    String packageName() {
        return context != null ? context.getPackageName() : "com.hyphenate";
    }
}
