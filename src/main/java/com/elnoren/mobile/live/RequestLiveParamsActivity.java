package com.elnoren.mobile.live;

import android.net.Uri;
import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity2;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

/**
 * Opens a live that an outside link names only by "streamName" and "vdoid" (JumpActivity's share
 * back type 8): asks the server for the live's params, then opens the live page, or its replay when
 * the live has ended (liveState 2), and closes itself.
 */
public class RequestLiveParamsActivity extends BaseActivity2 {

    private String streamName;
    private String vdoid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streamName = getIntent().getStringExtra("streamName");
        vdoid = getIntent().getStringExtra("vdoid");
        requestLiveParams();
    }

    /**
     * The reply is the live's params as JSON, the same form a web page passes to open a live.
     */
    private void requestLiveParams() {
        final String url = Uri.parse(ApiUrls.getServer() + "/apis/live/params").buildUpon()
                .appendQueryParameter("streamName", streamName)
                .appendQueryParameter("vdoid", vdoid)
                .build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = NetworkUtils2.getString(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openLive(json);
                    }
                });
            }
        }).start();
    }

    private void openLive(String json) {
        if (isFinishing()) {
            return;
        }
        LiveParams liveParams = null;
        if (!StringUtils3.isBlank(json)) {
            try {
                liveParams = GsonHelper.getGson().fromJson(json, LiveParams.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (liveParams == null) {
            ToastUtils.showToast(this, "获取直播信息失败");
        } else if (liveParams.getLiveState() == 2) {
            LiveHelper.openLivePlayback(this, json, null);
        } else {
            LiveHelper.openLive(this, json, null);
        }
        finish();
    }
}
