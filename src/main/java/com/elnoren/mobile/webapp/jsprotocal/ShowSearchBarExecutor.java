/*
 * Pops up a dialog with a single-line text field, hinted from the page's hint field. The search
 * button sends the typed keyword back to the page as {"keyword": ...} through triggerEvent, while
 * cancel sends nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示搜索框；确定后把关键字交给页面：{"keyword": "..."}。
 */
@ApiInfo(name = "CLIENT_SHOW_SEARCH_BAR")
public class ShowSearchBarExecutor extends BaseJsProtocalExecutor {

    public ShowSearchBarExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    final EditText input = new EditText(activity);
    input.setHint(json.optString("hint"));
    input.setSingleLine(); // a keyword: the keyboard's key ends it
    new AlertDialog.Builder(activity)
            .setView(input)
            .setPositiveButton(android.R.string.search_go, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        JSONObject result = new JSONObject();
                        // The keyword is sent as typed, without trimming, and an empty field still
                        // produces an event with an empty keyword.
                        result.put("keyword", input.getText().toString());
                        triggerEvent(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
        } catch (JSONException e) {
            // Unparseable call data means no dialog is shown.
            e.printStackTrace();
        }
    }
}
