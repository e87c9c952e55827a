/*
 * Shows or hides the title bar's right-hand button on the page's request; when shown, its label
 * comes from title and a click runs the stored option through the web client.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标题栏右侧按钮：show 为 1 时显示 title 文字，点击执行 option。
 */
@ApiInfo(name = "CLIENT_CUSTOM_TOPBTN")
public class CustomTopBtnExecutor extends BaseJsProtocalExecutor {

    public CustomTopBtnExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    Button rightButton = (Button) view.findViewById(R.id.btnRight2);
    // Only a show value of 1 displays it; 0, a missing field or any other number hides the button.
    if (json.optInt("show") == 1) {
        rightButton.setText(json.optString("title"));
        // Copied into a final local because the anonymous listener reads it after this method
        // returns.
        final String option = json.optString("option");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webClient.executeOption(option);
            }
        });
        rightButton.setVisibility(View.VISIBLE);
    } else {
        rightButton.setVisibility(View.GONE);
    }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
