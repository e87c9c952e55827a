/*
 * Hands the raw text of a non-blank call to RemindHelper.showMessage with the current activity;
 * parsing and display happen there, and blank calls are ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.reminder.storage.RemindHelper;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

@ApiInfo(name = "CLIENT_OPEN_REMIND")
public class RemindExecutor extends BaseJsProtocalExecutor {

    public RemindExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String jsonParams) {
        if (StringUtils3.isBlank(jsonParams)) return;

        RemindHelper.showMessage(getActivity(), jsonParams);
    }
}
