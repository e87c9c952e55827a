/*
 * Keeps the latest resource list from ResourceManager and delivers it to a ListCallback, along
 * with a derived default resource. Both listeners are registered in the constructor.
 * resourceListener receives each list, while the onComplete and onError of resourceErrorListener
 * mark defaults as tried and reload the list. refresh starts a load unless one is pending.
 */
package com.elnoren.mobile.main;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.gartetor.loader.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the resource list through ResourceManager and falls back to defaults once when the list
 * is empty.
 */
public class ResourceListController {
    private Context appContext;

    private List<Resource> resources = new ArrayList<>();
    private ListCallback<Resource> listCallback;
    /**
     * Set in onComplete as well as onError; once true, an empty list no longer triggers a default
     * load.
     */
    private boolean loadFailed = false;
    private Resource defaultResource = null;
    /**
     * Cleared only in onLoaded, so refresh calls made before then are ignored.
     */
    private boolean loading = false;

    public ResourceListController(Context context, ListCallback listener) {
        this.appContext = context.getApplicationContext();
        this.listCallback = listener;

        ResourceManager.getInstance().addListener(resourceListener);
        ResourceManager.getInstance().addListener(resourceErrorListener);
    }

    public void refresh() {
        if (loading) {
            return;
        }
        loading = true;
        loadResources();
    }

    private void loadResources() {
        ResourceManager.getInstance().load(appContext);
    }

    private void loadDefaultResources() {
        ResourceManager.getInstance().loadDefault(appContext);
    }

    public Resource getDefaultResource() {
        return defaultResource;
    }

    ResourceManager.ResourceListListener resourceListener = new ResourceManager.ResourceListListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onLoaded(List<Resource> resourceList) {
            loading = false;
            resources.clear();
            resources.addAll(resourceList);
            // defaultResource is rebuilt on every load as a fresh createMyResource with the
            // received list attached, even when that list is empty.
            Resource myRes = ResourceManager.createMyResource();
            ResourceManager.attachResources(myRes, resourceList);
            defaultResource = myRes;
            if (resources.isEmpty() && !loadFailed) {
                loadDefaultResources();
            }
            // The callback receives the controller's own list instance, which the next onLoaded
            // clears and refills.
            listCallback.onItemsLoaded(resources);
        }
    };

    ResourceManager.ResourceLoadListener resourceErrorListener = new ResourceManager.ResourceLoadListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(List<Resource> defaultResources, String errorMsg, Result result) {
            loadFailed = true;
            loadResources();
        }

        @Override
        public void onError(String errorMsg) {
            loadFailed = true;
            loadResources();
        }
    };

    /**
     * Must be called when done, since ResourceManager keeps references to both listeners.
     */
    public void unregisterListeners() {
        ResourceManager.getInstance().removeListener(resourceListener);
        ResourceManager.getInstance().removeListener(resourceErrorListener);
    }
}
