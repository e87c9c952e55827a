/*
 * Starts a payment screen from a web call and acts on its result. startPay reads money, order
 * info, title and category from the JSON, and keeps category and "returntype" in fields. It then
 * starts PayActivity for a result with PAY_REQUEST_CODE. onActivityResult later reads those fields
 * to decide what follows a successful payment. The fields hold only the latest call's values, so a
 * second request before the first returns replaces them.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.pay.ui.PayActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开支付页面
 *
 */
@ApiInfo(name = "CLIENT_OPEN_PAY")
public class PayExecutor extends BaseJsProtocalExecutor {

    public PayExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * An arithmetic right shift of the string's hash by 17 bits keeps the code in the range -16384
     * to 16383.
     */
    public static final int PAY_REQUEST_CODE = "OpenPayJsProtocalExecutor".hashCode() >> 17;
    private int category;
    private int returnType;


    @Override
    public void handleCall(String jsonParams) {
        startPay(jsonParams);
    }

    private void startPay(String arg) {
        if (TextUtils.isEmpty(arg)) return;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(arg);
            // A missing or non-numeric "money" reads as 0 and is still passed to PayActivity.
            int money = jsonObject.optInt("money");
            String orderInfo = jsonObject.optString("orderInfo");
            String orderTitle = jsonObject.optString("orderTitle");
            category = jsonObject.optInt("category");

            // Not passed to PayActivity; it is used only when the result comes back.
            returnType = jsonObject.optInt("returntype");


            Intent intent = new Intent(activity, PayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("money", money);
            bundle.putString("orderInfo", orderInfo);
            bundle.putString("orderTitle", orderTitle);
            bundle.putInt("category", category);
            intent.putExtras(bundle);
            startActivityWithCode(intent, PAY_REQUEST_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK leaves both the page and the activity as they are.
        if (requestCode == PAY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // With returntype 1 the current page stays open: category 100 runs reload() in the
                // page, and any other category notifies the page under "CLIENT_OPEN_PAY".
                if (returnType == 1) {
                    if (category == 100) {
                        webClient.loadJs("reload()");
                    }else{
                        webClient.notifyProtocol("CLIENT_OPEN_PAY");
                    }
                    return;
                }
                // Otherwise the hosting activity closes; for any category but 3 it first sets
                // RESULT_OK with "paySuccess" true for the activity that started it.
                if (category != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("paySuccess", true);
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            }
        }
    }
}
