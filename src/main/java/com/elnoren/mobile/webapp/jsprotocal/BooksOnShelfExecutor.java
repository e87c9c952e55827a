/*
 * Answers which of the page's book ids are stored in the local book database, mapping each id to 1
 * or 0 and sending the map back as one event.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 告诉页面哪些书（ssids）已在书架上：{"ssids":{"ssid":0/1,...}}。
 */
@ApiInfo(name = "CLIENT_BOOKS_ON_SHELF")
public class BooksOnShelfExecutor extends BaseJsProtocalExecutor {

    public BooksOnShelfExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    JSONArray ssids = json.optJSONArray("ssids");
    // Without an ssids array nothing is sent, so the page gets no reply at all.
    if (ssids == null) {
        return;
    }
    SqliteBookDao bookDao = new SqliteBookDao(activity);
    JSONObject onShelf = new JSONObject();
    for (int i = 0; i < ssids.length(); i++) {
        // Repeated ids map to the same key, so the reply holds each id once.
        String ssid = ssids.optString(i);
        onShelf.put(ssid, bookDao.exist(ssid) ? 1 : 0);
    }
    JSONObject result = new JSONObject();
    result.put("ssids", onShelf);
    triggerEvent(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
