/*
 * Loads the data behind the petal flowers and hands each result to a listener supplied by the
 * caller. hasPetalStandard asks the local standard-value store about the user and resource/course
 * types, and loadPetalStandard runs a task that loads those standards. User flower lists arrive
 * either through a LoaderManager loader or through a DataListTask on a class-wide executor. Both
 * user paths first destroy the loader under LOADER_ID, so each call starts a fresh request.
 * Resource/course flower data comes from FlowerDataListTask for a list of resources, and every
 * callback skips the listener when it is null.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.resource.FlowerDataList;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.flower.standard.PetalStandardDao;
import com.gartetor.loader.DataListLoader;
import com.gartetor.task.DataListTask;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.NameValuePair;

/**
 * 学习花瓣数据加载管理类
 */
public class FlowerDataManager {
    /**
     * 用户
     */
    public static final int TYPE_USER = 1;
    /**
     * 资源、课程
     */
    public static final int TYPE_SUB = 2;
    /**
     * Loader slot shared by both user flower methods and by UserFlowerLoaderCallback, which
     * destroys it as soon as a result arrives.
     */
    private static final int LOADER_ID = 65313;

    private static FlowerDataManager instance;
    /**
     * Class-wide executor on which loadUserFlowersWithTask runs its DataListTask, shared by every
     * caller of this manager.
     */
    private static Executor executor = ChatExecutors.newExecutor(1, 1, 9999);

    public static FlowerDataManager getInstance() {
        if (instance == null) {
            synchronized (FlowerDataManager.class) {
                instance = new FlowerDataManager();
            }
        }
        return instance;
    }

    public boolean hasPetalStandard(Context context) {
        // Passes both type keys to PetalStandardDao, the same keys PetalRatioCalculator later uses
        // to query each type's standards.
        return PetalStandardDao.getInstance(context).existsForTypes(TYPE_USER, TYPE_SUB);
    }

    /**
     * Runs StandardValueTask and maps its load result: 1 or 2 is passed on as the which argument
     * of onStandardLoaded, and any other value goes to onStandardFailed.
     */
    public synchronized void loadPetalStandard(Context context, final PetalLoadListener listener) {
        StandardValueTask task = new StandardValueTask(context);
        task.setCallback(new TaskCallback2() {
            @Override
            public void onPostExecute(Object bean) {
                // A null result from the task reaches neither listener method, so the caller gets
                // no callback in that case.
                if (bean != null) {
                    PetalsStandardValue standardValue = (PetalsStandardValue) bean;
                    if (standardValue.getLoadResult() == 1
                            || standardValue.getLoadResult() == 2) {
                        if (listener != null) {
                            listener.onStandardLoaded(standardValue.getLoadResult());
                        }
                    } else {
                        if (listener != null) {
                            listener.onStandardFailed();
                        }
                    }
                }
            }
        });
        task.start(new String[0]);
    }

    /**
     * uids and puids become name/value pairs, and they travel with the URL built from apiEntry in
     * the Bundle that onCreateLoader receives as args. An empty apiEntry returns right after the
     * old loader is destroyed, and no listener method is called.
     */
    public void loadUserFlowersWithLoader(Context context, LoaderManager manager, String apiEntry,
                                          String uids, String puids, final UserFlowerListener listener) {
        // LoaderManager.initLoader reuses a loader that already exists under the same ID, keeping
        // its old arguments. Destroying it first makes the new uids, puids and URL take effect.
        manager.destroyLoader(LOADER_ID);
        if (StringUtils3.isEmpty(apiEntry)) {
            return;
        }

        ArrayList<NameValuePair> params = ApiUrls.buildNameValuePairs(new String[]{"uids", "puids"}, (Object[]) new String[]{uids, puids});
        String url = ApiUrls.getUserFlowerUrl(apiEntry);
        Bundle bundle = new Bundle();
        // ArrayList implements Serializable, which lets the parameter list ride in the Bundle.
        bundle.putSerializable("nameValuePairs", params);
        bundle.putString("url", url);
        manager.initLoader(LOADER_ID, bundle, new UserFlowerLoaderCallback(context, manager, listener));
    }

    /**
     * Sends the same request as loadUserFlowersWithLoader but runs it as a DataListTask on the
     * class executor. It still destroys the LOADER_ID loader, so a loader-based request in
     * progress is dropped when this one starts.
     */
    public void loadUserFlowersWithTask(Context context, LoaderManager manager, String apiEntry,
                                        String uids, String puids, final UserFlowerListener listener) {
        manager.destroyLoader(LOADER_ID);
        if (StringUtils3.isEmpty(apiEntry)) {
            return;
        }

        ArrayList<NameValuePair> params = ApiUrls.buildNameValuePairs(new String[]{"uids", "puids"}, (Object[]) new String[]{uids, puids});
        String url = ApiUrls.getUserFlowerUrl(apiEntry);
        DataListTask<UserFlower> task = new DataListTask<UserFlower>(context, url, params, UserFlower.class, new TaskCallback2() {
            @Override
            public void onPostExecute(Object bean) {
                TDataList<UserFlower> result = (TDataList<UserFlower>) bean;
                // A result code of 1 means success, and the list inside getData() goes to
                // onSuccess; any other code forwards getErrorMsg() to onFailure.
                if (result.getResult() == 1) {
                    List<UserFlower> flowers = result.getData().getList();
                    if (listener != null) {
                        listener.onSuccess(flowers);
                    }
                } else {
                    String errMsg = result.getErrorMsg();
                    if (listener != null) {
                        listener.onFailure(errMsg);
                    }
                }
            }
        });
        task.executeOnExecutor(executor, new String[0]);
    }

    /**
     * Hands the resources to FlowerDataListTask and passes apiEntry to start. A null or empty
     * resources list does nothing and calls no listener method. As in the other loads, code 1 is
     * success, another code reports getErrorMsg(), and a null result is ignored.
     */
    public void loadSubFlowers(Context context, String apiEntry, List<Resource> resources, final SubFlowerListener listener) {
        if (resources != null && !resources.isEmpty()) {
            FlowerDataListTask task = new FlowerDataListTask(context);
            task.setResources(resources);
            task.setCallback(new TaskCallback2() {
                @Override
                public void onPostExecute(Object bean) {
                    if (bean != null) {
                        FlowerDataList flowerList = (FlowerDataList) bean;
                        if (flowerList.getResult() == 1) {
                            if (listener != null) {
                                listener.onSuccess(flowerList.getData());
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(flowerList.getErrorMsg());
                            }
                        }
                    }
                }
            });
            task.start(apiEntry);
        }
    }

    /**
     * Receives the outcome of either user flower method; onFailure gets the error message carried
     * by the result.
     */
    public interface UserFlowerListener {
        void onSuccess(List<UserFlower> flowers);

        void onFailure(String err);
    }

    public interface SubFlowerListener {
        void onSuccess(List<SubFlowerData> flowerList);

        void onFailure(String err);
    }

    /**
     * onStandardLoaded receives the load result, 1 or 2, that loadPetalStandard accepted as
     * success.
     */
    public interface PetalLoadListener {
        void onStandardLoaded(int which);

        void onStandardFailed();
    }

    /**
     * Connects LoaderManager to a UserFlowerListener. onCreateLoader builds a DataListLoader from
     * the Bundle prepared in loadUserFlowersWithLoader, and onLoadFinished routes the data to
     * handleResult.
     */
    private class UserFlowerLoaderCallback implements LoaderManager.LoaderCallbacks<TDataList<UserFlower>> {
        private Context context;
        private LoaderManager manager;
        private UserFlowerListener listener;

        public UserFlowerLoaderCallback(Context context, LoaderManager manager, UserFlowerListener listener) {
            this.context = context;
            this.manager = manager;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Loader<TDataList<UserFlower>> onCreateLoader(int id, Bundle args) {
            // Only LOADER_ID is served; any other id yields null.
            if (id == LOADER_ID) {
                return (Loader) new DataListLoader<UserFlower>(context, args, UserFlower.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<UserFlower>> loader, TDataList<UserFlower> data) {
            handleResult(loader, data);
        }

        /**
         * The callback only forwards data to the listener and keeps none of it, so a reset needs
         * no cleanup.
         */
        @Override
        public void onLoaderReset(Loader<TDataList<UserFlower>> loader) {
        }

        public void handleResult(Loader<TDataList<UserFlower>> loader, TDataList<UserFlower> result) {
            // Destroying the loader on delivery makes each result one-shot: a later initLoader on
            // this ID cannot hand the same cached data to a listener again.
            manager.destroyLoader(LOADER_ID);
            if (result.getResult() == 1) {
                List<UserFlower> flowers = result.getData().getList();
                if (listener != null) {
                    listener.onSuccess(flowers);
                }
            } else {
                String errMsg = result.getErrorMsg();
                if (listener != null) {
                    listener.onFailure(errMsg);
                }
            }
        }
    }
}
