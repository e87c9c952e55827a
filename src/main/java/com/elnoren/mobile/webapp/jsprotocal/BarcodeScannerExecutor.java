/*
 * Opens the barcode and ISBN scan screen for the web page and reports the outcome back through
 * triggerEvent. handleCall reads optional page settings from the JSON param, passes them to
 * CaptureActivity2 as extras and starts it with REQUEST_CODE_SCAN. onActivityResult matches that
 * code and sends either the scanned text or a cancel flag. The two halves meet only through that
 * request code.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import com.google.zxing.client.android.CaptureActivity2;

import org.json.JSONException;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_BARCODE_SCANNER")
public class BarcodeScannerExecutor extends BaseJsProtocalExecutor {

    public BarcodeScannerExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {
        openScanner(param);
    }

    public void openScanner(String param) {
        // 获取扫码页面配置
        String manualInputTitle =null;
        // Each flag stays 0 when the param is empty, is not JSON, or has no "config" object;
        // optInt also gives 0 for a missing key.
        int inputUnable=0,lightUnable=0,albumUnable=0,cancelUnable=0;
        if(!TextUtils.isEmpty(param)) {
            try {
                JSONObject json = new JSONObject(param);
                // optString yields an empty string, not null, when the key is absent. Only an
                // empty or unparsable param leaves the title null.
                manualInputTitle = json.optString("manualInputTitle");
                JSONObject configJson = json.optJSONObject("config");
                if (configJson!=null) {
                    inputUnable=configJson.optInt("inputUnable");
                    lightUnable=configJson.optInt("lightUnable");
                    albumUnable=configJson.optInt("albumUnable");
                    // The key is read as "cancleUnable", and the extra below uses the same
                    // spelling, so the scan screen must read that exact key.
                    cancelUnable=configJson.optInt("cancleUnable");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 现有isbn输入+扫码页面
        Intent intent = new Intent(getActivity(), CaptureActivity2.class);
        intent.putExtra("use_defualt_isbn_activity", true);
        intent.putExtra("manual_input_title",manualInputTitle);
        intent.putExtra("inputUnable",inputUnable);
        intent.putExtra("lightUnable",lightUnable);
        intent.putExtra("albumUnable",albumUnable);
        intent.putExtra("cancleUnable",cancelUnable);

        // Started from the activity, so the result comes back through the activity's
        // onActivityResult with REQUEST_CODE_SCAN.
        getActivity().startActivityForResult(intent, REQUEST_CODE_SCAN);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
    }

    public static final int REQUEST_CODE_SCAN = 0x01;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("CaptureIsbn");
                // 扫码结果需转义后再放入JSON
                String templete = "{\"message\" : %s}";
                // JSONObject.quote escapes the text and wraps it in quotes, so a result like ab"c
                // is sent as "ab\"c" and the payload stays valid JSON. String.valueOf turns a
                // missing extra into the text null before quoting.
                triggerEvent(String.format(templete, JSONObject.quote(String.valueOf(result))));
            }else if(resultCode == Activity.RESULT_CANCELED){
                String templete = "{\"cancelFlag\" : \"%s\"}";
                // A cancel sends {"cancelFlag" : "1"}, with the flag as a quoted string. Any other
                // result code, or RESULT_OK with null data, sends nothing.
                triggerEvent(String.format(templete, 1));
            }
        }
    }
}
