/*
 * Applies the page's toolbarType both to the stored viewer parameters and to the visible title
 * bar, skipping either target when it is null.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面设置工具栏类型；0 隐藏标题栏，其它值显示。
 */
@ApiInfo(name = "CLIENT_TOOLBAR_TYPE")
public class ToolbarTypeExecutor extends BaseJsProtocalExecutor {

    public ToolbarTypeExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    // A missing or non-numeric toolbarType reads as 0, which hides the title bar.
    int toolbarType = json.optInt("toolbarType");
    if (viewerParams != null) {
        viewerParams.setToolbarType(toolbarType);
    }
    if (listener != null) {
        // Only 0 hides the bar; any other value, such as 1 or -1, shows it.
        listener.setToolbarVisible(toolbarType != 0);
    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
