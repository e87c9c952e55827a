/*
 * Caches dynamic-list pages as JSON strings through DynamicCacheDao and reads them back off the
 * main thread. A single instance, built from the application context, owns the DAO.
 * cacheDynamicList stores a page. loadDynamicList reads the page on the shared chat executor and
 * parses it into a TDataDynamicList, filling in any missing inner containers. For the first page
 * of class 1 it also attaches cached recommend data, then hands the result to the callback on the
 * main thread.
 */
package com.elnoren.mobile.note.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.common.json.GsonProvider;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.note.DynamicRecommendLoader;
import com.elnoren.mobile.note.NoteDynamicListLoader;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.db.DynamicCacheDao;
import com.elnoren.mobile.note.ui.ShareDynamicSearchFragment;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDynamicList;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 动态列表数据加载器
 */
public class DynamicListLoader extends ContextHolder {

    /**
     * Created lazily by getInstance and then reused for every caller.
     */
    private static DynamicListLoader instance;

    /**
     * Load tasks run on this shared executor instead of AsyncTask's default serial executor.
     */
    private static Executor executor = ChatExecutors.getExecutor();

    private DynamicCacheDao dataManager;

    protected DynamicListLoader(Context context) {
        super(context);
        dataManager = DynamicCacheDao.getInstance(context);
    }

    /**
     * The application context is stored, so the singleton does not keep an Activity alive; a
     * context passed after the first call is ignored.
     */
    public static DynamicListLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicListLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 缓存动态列表数据
     */
    public void cacheDynamicList(int objId1, String objId2, int page, String cIn, String rs) {
        // loadDynamicList reads the page back with the same classId, schoolId, cacheName and page
        // values; rs is the raw JSON it later parses.
        dataManager.save(objId1, objId2, page, cIn, rs);
    }

    /**
     * 从缓存加载动态列表数据
     */
    public void loadDynamicList(int classId, String schoolId, String cacheName, int page,
                                final TaskCallback callback) {
        // A new task is created per call; doInBackground runs on the executor and onPostExecute on
        // the main thread.
        new AsyncTask<Void, Void, TDataDynamicList<DynamicDataInfo>>() {
            @Override
            protected TDataDynamicList<DynamicDataInfo> doInBackground(Void... params) {
                TDataDynamicList<DynamicDataInfo> data = null;
                // A missing or empty entry skips parsing, so the result is null.
                String json = dataManager.queryCacheContent(classId, schoolId, cacheName, page);
                if (!TextUtils.isEmpty(json)) {
                    // Passing the full generic type lets Gson build DynamicDataInfo items; with
                    // the raw class alone the list elements would be parsed as generic maps.
                    ParameterizedType parameterizedType = NoteDynamicListLoader.parameterizedType(TDataDynamicList.class, DynamicDataInfo.class);
                    // Malformed cache JSON here is caught, like the recommend cache below,
                    // so a bad page returns null instead of making the task throw.
                    try {
                        data = GsonHelper.getGson().fromJson(json, parameterizedType);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // Gson returns null for the JSON literal null, and data stays null after a
                    // syntax error.
                    if (data == null) {
                        return null;
                    }
                    // Empty containers are filled in, so getData().getList() below and in the
                    // callback never yields null.
                    if(data.getData() == null) {
                        TDynamicList<DynamicDataInfo> dynamicList = new TDynamicList<>();
                        data.setData(dynamicList);
                    }
                    if(data.getData().getList() == null) {
                        List<DynamicDataInfo> dynamicDataInfoList = new ArrayList<>();
                        data.getData().setList(dynamicDataInfoList);
                    }
                    // Only page 1 of classId 1 with at least one item looks up recommend data; for
                    // example classId 1, page 2 returns the list alone.
                    if (classId == 1 && page == 1 && !data.getData().getList().isEmpty()) {
                        // Recommend data is stored under fixed type and key values but uses the
                        // same cacheName and page as the list.
                        String cacheContent = dataManager.queryCacheContent(ShareDynamicSearchFragment.RECOMMEND_CACHE_TYPE, ShareDynamicSearchFragment.RECOMMEND_CACHE_KEY, cacheName, page);
                        if (!TextUtils.isEmpty(cacheContent)) {
                            ParameterizedType parameterizedType2 = DynamicRecommendLoader.parameterizedType(TDynamicRecommendData.class, DynamicRecommend.class);
                            TDynamicRecommendData dynamicRecommend = null;
                            try {
                                dynamicRecommend = GsonProvider.getGson().fromJson(cacheContent, parameterizedType2);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                // The unreadable recommend entry is deleted so later loads do not
                                // parse it again; the list itself is still returned.
                                dataManager.deletePage(ShareDynamicSearchFragment.RECOMMEND_CACHE_TYPE, ShareDynamicSearchFragment.RECOMMEND_CACHE_KEY, cacheName, page);
                            }
                            if (dynamicRecommend != null) {
                                data.settDynamicRecommendData(dynamicRecommend);
                            }
                        }
                    }
                }
                return data;
            }

            @Override
            protected void onPostExecute(TDataDynamicList<DynamicDataInfo> result) {
                // Runs on the main thread, and the result may be null.
                deliverResult(result);
            }

            protected void deliverResult(TDataDynamicList<DynamicDataInfo> result) {
                // A null callback is allowed; the loaded data is then dropped.
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.executeOnExecutor(executor);
    }

}
