/*
 * Opens a swipeable image viewer over the image addresses a page sends, starting at the requested
 * position.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览页面中的图片：imageUrls 逐张可滑动查看，从第 index 张打开。
 */
@ApiInfo(name = "CLIENT_PREVIEW_IMAGES")
public class PreviewImagesExecutor extends BaseJsProtocalExecutor {

    public PreviewImagesExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    JSONArray urls = json.optJSONArray("imageUrls");
    // A missing or empty imageUrls array opens nothing.
    if (urls == null || urls.length() == 0) {
        return;
    }
    int index = json.optInt("index");
    // An out-of-range position falls back to the first image. With 3 urls, an index of 5 or -1
    // becomes 0, and a missing index is already 0.
    if (index < 0 || index >= urls.length()) {
        index = 0;
    }
    List<String> images = new ArrayList<String>();
    for (int i = 0; i < urls.length(); i++) {
        // optString turns non-string entries into text.
        images.add(urls.optString(i));
    }
    TopicImageViewerActivity.start(activity, images, index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
