package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;

/**
 * Opens a live, or the replay of an ended one, from its LiveParams JSON (the "description" of a
 * live attachment), from any context.
 */
public class MemberSearchFragment {

    /**
     * Opens the live page with the params under "liveParams" and the sub title under "subTitle".
     */
    public static void startLive(Context context, String liveParamsJson, String subTitle) {
        LiveParams liveParams = GsonHelper.getGson().fromJson(liveParamsJson, LiveParams.class);
        if (liveParams == null) {
            return;
        }
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra(LiveActivity.LIVE_PARAMS, liveParams);
        intent.putExtra(LiveActivity.SUB_TITLE, subTitle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Plays the live's single replay stream (the m3u8 of its down url) in the video player.
     */
    public static void startLiveReplay(Context context, String liveParamsJson, String subTitle) {
        LiveParams liveParams = GsonHelper.getGson().fromJson(liveParamsJson, LiveParams.class);
        if (liveParams == null || liveParams.getDownUrl() == null
                || StringUtils3.isEmpty(liveParams.getDownUrl().getM3u8Url())) {
            return;
        }
        Intent intent = new Intent(context, SsvideoPlayerActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(liveParams.getDownUrl().getM3u8Url()));
        intent.putExtra("title", subTitle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
