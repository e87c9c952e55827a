/*
 * A single-thread executor runs every store read and the split-and-store step of loadDefault in
 * submission order, and a main-looper handler posts results back. load and refresh fire onStart
 * synchronously on the caller's thread, queue the read, and later give each receiver and list
 * listener its own copy. loadDefault runs FolderResourceTask; on a good reply it queues the split
 * into the two stores before telling state and load listeners. loadResources serves one folder to
 * a callback that must not be null, and the static helpers build the root folder and link children
 * to it.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.db.CourseResourceDao;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TMsgList;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The logged-in user's home resources. They are read from ResourceStore off the main thread and
 * handed back on it: to a receiver given with the call, and to the list listeners. When the store
 * is empty, loadDefault fetches the user's resources from the server, stores them and tells the
 * state and load listeners. Listeners are kept in sets, so adding one twice keeps it once.
 * Classes (cataid "100000002") are kept in CourseResourceDao instead.
 */
public class ResourceManager {

    private static ResourceManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread: a read queued after loadDefault's store write sees the written rows, and
     * the two never run at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write sets iterate over a snapshot, so a listener may add or remove itself inside a
     * callback without breaking the loop.
     */
    private final Set<ResourceStateListener> stateListeners = new CopyOnWriteArraySet<>();
    private final Set<ResourceListListener> listListeners = new CopyOnWriteArraySet<>();
    private final Set<ResourceLoadListener> loadListeners = new CopyOnWriteArraySet<>();

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void addStateListener(ResourceStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(ResourceStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addListener(ResourceListListener listener) {
        listListeners.add(listener);
    }

    public void removeListener(ResourceListListener listener) {
        listListeners.remove(listener);
    }

    /**
     * Overloaded by parameter type: the set a listener joins depends on which interface its static
     * type is.
     */
    public void addListener(ResourceLoadListener listener) {
        loadListeners.add(listener);
    }

    public void removeListener(ResourceLoadListener listener) {
        loadListeners.remove(listener);
    }

    /**
     * Loads the user's top-level resources for the list listeners.
     */
    public void load(Context context) {
        load(context, null);
    }

    /**
     * Loads the user's top-level resources for the receiver (may be null) and the list listeners.
     */
    public void load(Context context, final ResourceReceiver receiver) {
        final Context appContext = context.getApplicationContext();
        // The user is taken once, on the calling thread, and the same object is used in the worker
        // and in the delivery.
        final UserInfo user = LoginSession.getInstance(appContext).getUser();
        // Start callbacks fire before the read is queued, so a screen can show progress at once.
        if (receiver != null) {
            receiver.onStart();
        }
        for (ResourceListListener listener : listListeners) {
            listener.onStart();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<Resource> resources = user.getId() == null ? new ArrayList<Resource>() // signed out: none
                        : ResourceStore.getInstance(appContext).listByFolder(user.getId(), -1);
                if (user.getId() != null) {
                    // Courses come after the store's top-level items in the delivered list.
                    resources.addAll(CourseResourceDao.getInstance(appContext).listByUserId(user.getId()));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (receiver != null) {
                            // Each receiver and listener gets a fresh copy, so one sorting or
                            // trimming its list does not change what the others see.
                            receiver.onReceive(appContext, new ArrayList<>(resources), user);
                        }
                        for (ResourceListListener listener : listListeners) {
                            listener.onLoaded(new ArrayList<>(resources));
                        }
                    }
                });
            }
        });
    }

    /**
     * Reloads the resources after they changed (a course left, a resource looked at).
     */
    public void refresh(Context context) {
        load(context, null);
    }

    /**
     * The user's resources in one folder (-1 for the top level).
     */
    public void loadResources(Context context, final long folderId, final ResourceLoadCallback callback) {
        final Context appContext = context.getApplicationContext();
        final UserInfo user = LoginSession.getInstance(appContext).getUser();
        // Called synchronously on the caller's thread before the read is queued.
        callback.onLoadStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<Resource> resources = ResourceStore.getInstance(appContext).listByFolder(user.getId(), folderId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is handed over as the store returned it, without a copy.
                        callback.onLoadComplete(folderId, resources, user);
                    }
                });
            }
        });
    }

    /**
     * Fetches the user's resources from the server and stores them in place of the local ones.
     */
    public void loadDefault(Context context) {
        final Context appContext = context.getApplicationContext();
        final UserInfo user = LoginSession.getInstance(appContext).getUser();
        for (ResourceStateListener listener : stateListeners) {
            listener.onStart();
        }
        for (ResourceLoadListener listener : loadListeners) {
            listener.onStart();
        }
        // The server reply comes back in onPostExecute as a TMsgList.
        FolderResourceTask task = new FolderResourceTask(user);
        task.setCallback(new TaskCallback2() {
            @Override
            public void onPostExecute(Object o) {
                final TMsgList<Resource> list = (TMsgList<Resource>) o;
                // Failure when the result code is not 1 or the list is missing; for example result
                // 1 with no msg still reaches onFailed and onError.
                if (list.getResult() != 1 || list.getMsg() == null) {
                    for (ResourceStateListener listener : stateListeners) {
                        listener.onFailed();
                    }
                    for (ResourceLoadListener listener : loadListeners) {
                        listener.onError(list.getErrorMsg());
                    }
                    return;
                }
                // The split and both writes go to the executor, so they run after any read already
                // queued there.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Resource> clazzes = new ArrayList<>();
                        List<Resource> others = new ArrayList<>();
                        // Each resource goes to exactly one list: cataid equal to CATA_CLAZZ to
                        // the course list, all others to the store. For example, five resources
                        // with one class give one course row and four store rows.
                        for (Resource resource : list.getMsg()) {
                            (StringUtils3.isEqual(resource.getCataid(), ResourceConverter.CATA_CLAZZ) ? clazzes : others).add(resource);
                        }
                        ResourceStore.getInstance(appContext).replaceAll(user.getId(), others);
                        CourseResourceDao.getInstance(appContext).replaceAll(user.getId(), clazzes);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The reported Result carries the full unsplit server list with
                                // status 1; onComplete's error message is null on success.
                                Result result = new Result();
                                result.setStatus(1);
                                result.setData(list.getMsg());
                                for (ResourceStateListener listener : stateListeners) {
                                    listener.onLoaded();
                                }
                                for (ResourceLoadListener listener : loadListeners) {
                                    listener.onComplete(list.getMsg(), null, result);
                                }
                            }
                        });
                    }
                });
            }
        });
        task.execute(ApiUrls.getResourceListUrl(user.getPuid(), null));
    }

    /**
     * The root folder "my resources" (folder id -1) that holds the top-level resources.
     */
    public static Resource createMyResource() {
        FolderInfo folderInfo = new FolderInfo();
        // The folder id -1 is the top-level id that listByFolder takes; the resource itself gets
        // cfid -2.
        folderInfo.setCfid(-1);
        Resource resource = ResourceConverter.toResource(folderInfo);
        resource.setCfid(-2);
        return resource;
    }

    /**
     * Makes the resources the children of the parent.
     */
    public static void attachResources(Resource parent, List<Resource> resources) {
        // The list object itself becomes the children, so later changes to it show through the
        // parent.
        parent.setSubResource(resources);
        for (Resource resource : resources) {
            resource.setParent(parent);
        }
    }

    public interface ResourceReceiver {
        void onStart();

        void onReceive(Context context, List<Resource> resources, UserInfo userInfo);
    }

    public interface ResourceStateListener {
        void onStart();

        void onLoaded();

        void onFailed();
    }

    public interface ResourceLoadCallback {
        void onLoadStart();

        void onLoadComplete(long folderId, List<Resource> resources, UserInfo userInfo);
    }

    public interface ResourceListListener {
        void onStart();

        void onLoaded(List<Resource> resources);
    }

    public interface ResourceLoadListener {
        void onStart();

        void onComplete(List<Resource> resources, String errorMsg, Result result);

        void onError(String errorMsg);
    }
}
