/*
 * Loads the resource list through ResourceManager's receiver-based load and hands each result to a
 * ListCallback, asking for default resources when a result comes back empty. refresh starts a load
 * unless one is pending. The receiver replaces the kept list and, while no fallback has finished,
 * requests defaults on an empty result. The state listener is registered in the constructor and
 * again on fallback. It marks the fallback as done on onLoaded or onFailed and loads again.
 * unregisterListener removes the state listener.
 */
package com.elnoren.mobile.main;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendsResourceController {
    private Context appContext;
    private List<Resource> resources = new ArrayList<>();
    private ListCallback<Resource> listCallback;
    /**
     * Set by either state callback and never cleared; while it stays false, each empty result
     * requests defaults.
     */
    private boolean fallbackLoaded = false;
    private ResourceManager.ResourceReceiver resourceReceiver;
    /**
     * Cleared only when the receiver delivers, so refresh calls made in between are ignored.
     */
    private boolean loading = false;

    public FriendsResourceController(ListCallback listCallback, Context appContext) {
        this.appContext = appContext;
        this.listCallback = listCallback;
        ResourceManager.getInstance().addStateListener(resourceStateListener);
        resourceReceiver = new ResourceManager.ResourceReceiver() {
            @Override
            public void onReceive(Context context, List<Resource> all, UserInfo userInfo) {
                // Holds the monitor of MyAndFriendsSubDataFragment.class while the list is
                // replaced and delivered; the callback gets this same list instance, not a copy.
                synchronized (MyAndFriendsSubDataFragment.class) {
                    loading = false;
                    resources.clear();
                    resources.addAll(all);
                    if (resources.isEmpty() && !fallbackLoaded) {
                        loadFallback();
                    }
                    FriendsResourceController.this.listCallback.onItemsLoaded(resources);
                }
            }

            @Override
            public void onStart() {

            }
        };
    }

    public void refresh() {
        if (loading) {
            return;
        }
        loading = true;
        registerListener();
    }

    private void loadFallback() {
        ResourceManager.getInstance().addStateListener(resourceStateListener);
        ResourceManager.getInstance().loadDefault(appContext);
    }

    private void registerListener() {
        ResourceManager.getInstance().load(appContext, resourceReceiver);
    }

    public void unregisterListener() {
        ResourceManager.getInstance().removeStateListener(resourceStateListener);
    }

    private ResourceManager.ResourceStateListener resourceStateListener = new ResourceManager.ResourceStateListener() {
        @Override
        public void onLoaded() {
            fallbackLoaded = true;
            registerListener();
        }

        @Override
        public void onFailed() {
            fallbackLoaded = true;
            registerListener();
        }

        @Override
        public void onStart() {

        }
    };
}
