/*
 * Loads the next page's url in the current web view when page turning is enabled. It also records,
 * in static state shared by every instance, whether the current topic is a network one.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题翻页：页面给出下一页地址 url，翻页允许时在本页打开；isNetSpecial 记下当前专题是否为网络专题（书签按它区分章节路径）。
 */
@ApiInfo(name = "ZHUANTI_TURN_PAGE")
public class ZhuantiTurnPageExecutor extends BaseJsProtocalExecutor {

    /** 离线（VIP）模式下关闭翻页 */
    public static boolean turnPageEnabled = true;
    /** 当前专题是网络专题 */
    public static boolean isNetSpecial;

    public ZhuantiTurnPageExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    // This is set on every call, before the url check, so even a call with no url or with turning
    // disabled updates it; only the value 1 counts as true.
    isNetSpecial = json.optInt("isNetSpecial") == 1;
    String url = json.optString("url");
    // turnPageEnabled is static, so switching it off stops turning in every open topic until it is
    // set back.
    if (turnPageEnabled && !TextUtils.isEmpty(url)) {
        webClient.getWebView().loadUrl(url);
    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
