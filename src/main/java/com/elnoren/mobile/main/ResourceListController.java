package com.elnoren.mobile.main;

import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager2;
import com.gartetor.loader.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the resource list through ResourceManager2 and falls back to defaults once when the list
 * is empty.
 */
public class ResourceListController {
    private Context appContext;

    private List<Resource> resources = new ArrayList<>();
    private ListCallback<Resource> listCallback;
    private boolean loadFailed = false;
    private Resource defaultResource = null;
    private boolean loading = false;

    public ResourceListController(Context context, ListCallback listener) {
        this.appContext = context.getApplicationContext();
        this.listCallback = listener;

        ResourceManager2.getInstance().addListener(resourceListener);
        ResourceManager2.getInstance().addListener(resourceErrorListener);
    }

    public void refresh() {
        // Repeated refreshes are ignored until onLoaded clears the flag.
        if (loading) {
            return;
        }
        loading = true;
        loadResources();
    }

    private void loadResources() {
        ResourceManager2.getInstance().load(appContext);
    }

    private void loadDefaultResources() {
        ResourceManager2.getInstance().loadDefault(appContext);
    }

    public Resource getDefaultResource() {
        return defaultResource;
    }

    ResourceManager2.ResourceListListener resourceListener = new ResourceManager2.ResourceListListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onLoaded(List<Resource> resourceList) {
            loading = false;
            resources.clear();
            resources.addAll(resourceList);
            Resource myRes = ResourceManager2.createMyResource();
            ResourceManager2.attachResources(myRes, resourceList);
            defaultResource = myRes;
            // Default loading is tried only once; after a default success or error, loadFailed
            // stops further retries.
            if (resources.isEmpty() && !loadFailed) {
                loadDefaultResources();
            }
            listCallback.onItemsLoaded(resources);
        }
    };

    ResourceManager2.ResourceLoadListener resourceErrorListener = new ResourceManager2.ResourceLoadListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(List<Resource> defaultResources, String errorMsg, Result result) {
            // Both outcomes of the default load reload the main list, which then returns whatever
            // is available.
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
     * Must be called when done, since ResourceManager2 keeps references to both listeners.
     */
    public void unregisterListeners() {
        ResourceManager2.getInstance().removeListener(resourceListener);
        ResourceManager2.getInstance().removeListener(resourceErrorListener);
    }
}
