/*
 * Tells the page whether payment is possible, judged only by whether a CLIENT_OPEN_PAY route is
 * registered with the protocol helper.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.JsProtocolHelper;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 告诉页面客户端能否支付：有 CLIENT_OPEN_PAY 协议时为 1。
 */
@ApiInfo(name = "CLIENT_CAN_PAY")
public class CanPayExecutor extends BaseJsProtocalExecutor {

    public CanPayExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // A null route from findRoute gives canPay 0, and any non-null route gives 1.
        boolean canPay = JsProtocolHelper.getInstance(activity).findRoute("CLIENT_OPEN_PAY") != null;
        try {
            JSONObject result = new JSONObject();
            result.put("canPay", canPay ? 1 : 0);
            triggerEvent(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
