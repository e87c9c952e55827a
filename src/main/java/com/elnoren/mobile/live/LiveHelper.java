package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.GsonHelper;

/**
 * Opens a live from its LiveParams JSON (the "description" a web page passes): a running live in
 * LiveActivity, an ended one as its replay page in the web viewer.
 */
public class LiveHelper {

    /**
     * Starts LiveActivity with the parsed params under "liveParams" and the sub title under
     * "subTitle" (LiveActivity.LIVE_PARAMS and SUB_TITLE).
     */
    public static void openLive(Activity activity, String liveParamsJson, String subTitle) {
        LiveParams liveParams = GsonHelper.getGson().fromJson(liveParamsJson, LiveParams.class);
        if (liveParams == null) {
            return;
        }
        // Named by class name, as LiveActivity's area is brought in separately from the web app.
        Intent intent = new Intent();
        intent.setClassName(activity, "com.elnoren.mobile.live.LiveActivity");
        intent.putExtra("liveParams", liveParams);
        intent.putExtra("subTitle", subTitle);
        activity.startActivity(intent);
    }

    /**
     * Opens the replay page of an ended live (by its stream name) in the web viewer.
     */
    public static void openLivePlayback(Activity activity, String liveParamsJson, String title) {
        LiveParams liveParams = GsonHelper.getGson().fromJson(liveParamsJson, LiveParams.class);
        if (liveParams == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getLiveReplayUrl(liveParams.getStreamName()));
        params.setTitle(title != null ? title : liveParams.getLiveTitle());
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }
}
