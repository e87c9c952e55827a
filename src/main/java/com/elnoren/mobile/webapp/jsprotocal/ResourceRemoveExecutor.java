/*
 * Removes a resource at the page's request through ResourceRemover and reports the outcome back.
 * Fast repeated calls and blank params are ignored. On success the callback hides loading and
 * triggers an event with the key and cataid from the param plus a status of 1 or 0. On failure the
 * error message is shown.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.resource.ResourceRemover;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_REMOVE_RES")
public class ResourceRemoveExecutor extends BaseJsProtocalExecutor {

    public ResourceRemoveExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {
        // A call that CommonUtils.isFastClick reports as too close to the previous one is dropped
        // before any work starts.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (StringUtils3.isBlank(param)) {
            return;
        }
        ResourceRemover.remove(getActivity(), param, new ResourceRemover.RemoveCallback() {
            @Override
            public void onSuccess(String param, Result result) {
                // The callback can run after the screen has started closing, so it stops when
                // webClient or the activity is gone or the activity is finishing.
                if (webClient == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                webClient.hideLoading();

                try {
                    JSONObject jsonObject = new JSONObject(param);
                    String cataId = jsonObject.optString("cataid");
                    String cKey = jsonObject.optString("key");
                    // Only status 1 counts as removed; any other status reports 0, for example
                    // {"key":"k1", "cataid":"c1", "status":0}.
                    if (result.getStatus()==1){
                        triggerEvent(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", cKey, cataId, 1));
                    }else{
                        triggerEvent(String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}", cKey, cataId, 0));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String param, String errorMessage) {
                webClient.showMessage(errorMessage);
            }
        });
    }
}
