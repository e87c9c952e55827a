/*
 * Records a resource the page reports as recently used. The JSON param is parsed by
 * ResourceParser, and the result is saved through RecentResourceStore.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.resource.RecentResourceStore;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近播放、阅读、学习的资源
 */
@ApiInfo(name = "CLIENT_RES_RECENTLY")
public class RecentResourceExecutor extends BaseJsProtocalExecutor {

    /**
     * Taken once in the constructor, so the store receives the application context rather than the
     * activity.
     */
    private Context appContext;

    public RecentResourceExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        appContext = activity.getApplicationContext();
    }

    @Override
    public void handleCall(final String param) {
        if (StringUtils3.isBlank(param)) {
            return;
        }
        try {
            // A null parse result is skipped, and invalid JSON is logged and dropped.
            Resource r = ResourceParser.parse(new JSONObject(param));
            if (r != null) {
                RecentResourceStore.save(appContext, r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
