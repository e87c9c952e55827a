/*
 * Process-wide holder that registers a CallReceiver for the Hyphenate SDK's incoming-call
 * broadcast action on a given context, and reports whether a login happened before through
 * EMClient.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.IntentFilter;

import com.elnoren.mobile.chat.receiver.CallReceiver;
import com.hyphenate.chat.EMClient;

public class CallReceiverManager {
    
    private static CallReceiverManager instance;
    
    public boolean callReceiverEnabled;
    public boolean receiverRegistered;

    protected CallReceiverManager() {
        // The constructor stores itself in the static field, which lets getInstance create the
        // instance without keeping the result of new.
        instance = this;
    }

    public static CallReceiverManager getInstance() {
        if (instance == null) {
            new CallReceiverManager();
        }
        return instance;
    }

    public boolean isRegistered() {
        return receiverRegistered;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void registerCallReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        // Each call registers a new CallReceiver object with the context.
        context.registerReceiver(new CallReceiver(), intentFilter);
    }
}
