/*
 * Posts a RefreshDataEvent on the default EventBus. The event carries a certification status read
 * from the page's JSON, together with the raw param.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_REFRESH_CERTIFY_STATUS")
public class CertifyStatusRefreshExecutor extends BaseJsProtocalExecutor {

    public CertifyStatusRefreshExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {
        // 2 is used when the param is empty, is not valid JSON, or has no certifyStatus. For
        // example, {"certifyStatus":1} gives 1.
        int certifyStatus = 2;
        if (!StringUtils3.isEmpty(param)) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                certifyStatus = jsonObject.optInt("certifyStatus", certifyStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The event is posted even when parsing failed, so subscribers always receive the original
        // param string.
        RefreshDataEvent event = new RefreshDataEvent(certifyStatus, param);
        EventBus.getDefault().post(event);
    }

}
