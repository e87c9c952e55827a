package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.elnoren.mobile.settings.ImagePreviewActivity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预览页面中的图片：imageUrls 中第 index 张。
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
    if (urls == null || urls.length() == 0) {
        return;
    }
    int index = json.optInt("index");
    if (index < 0 || index >= urls.length()) {
        index = 0;
    }
    Intent intent = new Intent(activity, ImagePreviewActivity.class);
    intent.setAction(ImagePreviewActivity.previewAction);
    intent.setData(Uri.parse(urls.optString(index)));
    startActivity2(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
