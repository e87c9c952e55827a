/*
 * Shows the page's options as a native list dialog and, when the user taps a row, passes that
 * row's option string to the web client to execute. Titles and options are copied into two
 * parallel arrays so that a tapped position maps straight to its option.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列出页面给出的选项（options 的 title），选中后执行其 option。
 */
@ApiInfo(name = "CLIENT_SELECT_OPTION_BAR")
public class SelectOptionBarExecutor extends BaseJsProtocalExecutor {

    public SelectOptionBarExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    JSONArray items = json.optJSONArray("options");
    // A missing or empty options array shows no dialog at all.
    if (items == null || items.length() == 0) {
        return;
    }
    String[] titles = new String[items.length()];
    // Declared final so the click listener can read it; options[i] pairs with titles[i], and which
    // is the tapped row's index.
    final String[] options = new String[items.length()];
    for (int i = 0; i < items.length(); i++) {
        JSONObject item = items.optJSONObject(i);
        titles[i] = item.optString("title");
        // optString gives an empty string for a missing title or option, so such rows still appear
        // in the list.
        options[i] = item.optString("option");
    }
    new AlertDialog.Builder(activity)
            .setTitle(json.optString("title"))
            .setItems(titles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    webClient.executeOption(options[which]);
                }
            })
            .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
