package com.elnoren.mobile.main.subscribemarket;

import com.elnoren.mobile.IResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the open market screens that a resource was subscribed or unsubscribed elsewhere (a
 * channel list, a content-center page), so they can show its new state.
 */
public class SubscribeMarket {

    private static SubscribeMarket instance;

    private final List<SubscribeMarketCallback> callbacks = new ArrayList<>();

    public static synchronized SubscribeMarket getInstance() {
        if (instance == null) {
            instance = new SubscribeMarket();
        }
        return instance;
    }

    public void addCallback(SubscribeMarketCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(SubscribeMarketCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyResourceChanged(IResourceInfo resInfo) {
        for (SubscribeMarketCallback callback : new ArrayList<>(callbacks)) {
            callback.onResourceChanged(resInfo);
        }
    }

    /**
     * A channel's subscription changed; the same as notifyResourceChanged for that channel.
     */
    public void onChannelChanged(IResourceInfo channel) {
        notifyResourceChanged(channel);
    }
}
