package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标题栏右侧菜单：menus 中每项的 menu 为文字，点击执行其 option。
 */
@ApiInfo(name = "CLIENT_CUSTOM_MENU")
public class CustomMenuExecutor extends BaseJsProtocalExecutor {

    public CustomMenuExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    JSONArray menus = json.optJSONArray("menus");
    Button rightButton = (Button) view.findViewById(R.id.btnRight2);
    if (menus == null || menus.length() == 0) {
        rightButton.setVisibility(View.GONE);
        return;
    }
    final List<String> options = new ArrayList<String>();
    final PopupMenu popup = new PopupMenu(activity, rightButton);
    for (int i = 0; i < menus.length(); i++) {
        JSONObject item = menus.optJSONObject(i);
        popup.getMenu().add(0, i, i, item.optString("menu"));
        options.add(item.optString("option"));
    }
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            webClient.executeOption(options.get(item.getItemId()));
            return true;
        }
    });
    rightButton.setText(json.optString("title", "..."));
    rightButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popup.show();
        }
    });
    rightButton.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
