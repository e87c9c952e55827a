/*
 * Renders the web view's current on-screen area into a bitmap, writes it as a PNG in the app cache
 * directory, and reports the file's absolute path to the page as {"path": ...}.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;

/**
 * 截取当前网页画面存为图片，把路径交给页面：{"path": "..."}。
 */
@ApiInfo(name = "CLIENT_SNAPSHOT")
public class SnapshotExecutor extends BaseJsProtocalExecutor {

    public SnapshotExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        View webView = webClient.getWebView();
        // Math.max(1, ...) keeps the bitmap at least 1x1, because createBitmap rejects a zero
        // width or height, which a view not yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight()), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        // The millisecond timestamp gives each snapshot its own file name, and earlier snapshots
        // stay in the cache.
        File file = new File(activity.getCacheDir(), "snapshot_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            JSONObject result = new JSONObject();
            result.put("path", file.getAbsolutePath());
            triggerEvent(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
