/*
 * Delivers the page's resultId and params to whoever opened this page. They go to a fragment
 * listener when the viewer fragment has one; otherwise they are set as the activity result and the
 * activity closes.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把页面的结果交给打开本页的一方：有 fragment 监听者时交给它，否则作为界面结果返回并关闭。
 */
@ApiInfo(name = "CLIENT_TRANSFER_INFO")
public class TransferInfoExecutor extends BaseJsProtocalExecutor {

    public TransferInfoExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    String resultId = json.optString("resultId");
    String params = json.optString("params");
    WebAppViewerFragment fragment = getViewerFragment();
    // Both null checks matter: the activity may host no viewer fragment, or the fragment may have
    // no listener, and either case falls through to the result path.
    if (fragment != null && fragment.getFragmentListener() != null) {
        fragment.getFragmentListener().fragmentCallBack(resultId, params);
    } else {
        Intent intent = new Intent();
        intent.putExtra("resultId", resultId);
        intent.putExtra("params", params);
        activity.setResult(Activity.RESULT_OK, intent);
        // Finishing returns RESULT_OK with both extras to the caller; fields missing from the
        // page's JSON arrive as empty strings.
        activity.finish();
    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
