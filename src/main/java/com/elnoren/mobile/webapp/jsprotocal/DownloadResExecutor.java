/*
 * Queues a page-given file url with the system DownloadManager, saving into the public Downloads
 * folder with a notification that stays after completion, then shows a started message.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载页面给出的资源文件 url（系统下载管理器，存到下载目录，文件名 name）。
 */
@ApiInfo(name = "CLIENT_DOWNLOAD_RES")
public class DownloadResExecutor extends BaseJsProtocalExecutor {

    public DownloadResExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        try {
            JSONObject json = new JSONObject(data);
    String url = json.optString("url");
    if (TextUtils.isEmpty(url)) {
        return;
    }
    // Falls back to the url's last path segment when name is absent; an empty name, or a url with
    // no path, goes on to the guess below.
    String name = json.optString("name", Uri.parse(url).getLastPathSegment());
    if (TextUtils.isEmpty(name)) {
        // guessFileName builds a name from the url alone, since no content disposition or mime
        // type is passed.
        name = URLUtil.guessFileName(url, null, null);
    }
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    request.setTitle(name);
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    // enqueue returns at once; the download itself runs in the system service.
    dm.enqueue(request);
    webClient.showMessage("已开始下载 " + name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
