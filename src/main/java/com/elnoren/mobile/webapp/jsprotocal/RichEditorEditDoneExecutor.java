/*
 * Ends an editing screen. The page's param is returned unchanged to the caller in the "Vaule"
 * extra with RESULT_OK, and the activity finishes.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

/**
 * 编辑完成protocal
 */
@ApiInfo(name = "CLIENT_RICHEIDTOR_EDIT_DONE")
public class RichEditorEditDoneExecutor extends BaseJsProtocalExecutor {
    public RichEditorEditDoneExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String param) {

        Intent data = new Intent();
        // The extra key is spelled "Vaule", and the receiving screen must read that same key.
        data.putExtra("Vaule", param);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
