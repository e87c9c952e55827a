/*
 * Android service that owns one DownloadManager, created in onCreate, and exposes it in two ways:
 * started intents carrying the DownloadAction action, and a DownloadBinder handed to bound
 * clients. Intents choose start, pause or resume by an int "type" extra and name the download by
 * an "id" extra, while the binder adds variants that pass an HttpClient, request headers and
 * listeners. Starting a download goes through the manager instance. Pause, resume, listener and
 * status calls use static DownloadManager methods keyed by the same tag or id. When the service is
 * destroyed, DownloadManager.stopAll runs before the superclass teardown.
 */
package com.elnoren.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.constant.DownloadAction;
import com.elnoren.download.DownloadManager;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class DownloadService extends Service {

    private DownloadBinder binder;

    private DownloadManager downloadManager;

    @Override
    public IBinder onBind(Intent arg0) {

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        downloadManager = new DownloadManager(this);
        binder = new DownloadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents whose action equals DownloadAction.ACTION are handled; a null intent or one
        // with no action goes straight to the default return.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(DownloadAction.ACTION)) {
            // A missing type reads as -1 and falls to the default branch, so nothing happens.
            int type = intent.getIntExtra("type", -1);
            String id = intent.getStringExtra("id");
            switch (type) {
                case 6://Download start
                    String url = intent.getStringExtra("url");
                    String path = intent.getStringExtra("path");

                    if(!TextUtils.isEmpty(id)) {
                        // A start for an id that isDownloading already reports is ignored, so a
                        // repeated start intent does not call startDownload again; url and path
                        // are passed on unchecked.
                        if(!DownloadManager.isDownloading(id)) {
                            downloadManager.startDownload(id, url, path);
                        }
                    }
                    break;
                case 3://Download pause

                    if(!TextUtils.isEmpty(id)) {
                        DownloadManager.pause(id);
                    }

                    break;
                case 4://Download resume
                    if(!TextUtils.isEmpty(id)) {
                        DownloadManager.resume(id);
                    }
                    break;
                default:
                    break;
            }
        }
        // Returns the superclass's start mode rather than one chosen here.
        return super.onStartCommand(intent, flags, startId);
    }


    public class DownloadBinder extends Binder{

        /**
         * Passes the client with null headers; the three download variants differ only in which of
         * client and headers is null.
         */
        public void downloadWithClient(String tag, final String url, final String destPath,
                final HttpClient httpClient, final DownloadListener... downloadListeners){
            downloadManager.download(tag, url, destPath, httpClient, null, downloadListeners);
        }

        public void downloadWithHeaders(String tag, final String url, final String destPath,
                final Header[] headers, final DownloadListener... downloadListeners){
            downloadManager.download(tag, url, destPath, null, headers, downloadListeners);
        }

        public void download(String tag, final String url, final String destPath,
                final DownloadListener... downloadListeners){
            downloadManager.download(tag, url, destPath, null, null, downloadListeners);
        }

        public void pause(String tag){
            DownloadManager.pause(tag);
        }

        public void resume(String tag){
            DownloadManager.resume(tag);
        }

        public boolean isDownloading(String tag)
        {
            return DownloadManager.isDownloading(tag);
        }

        public void setDownloadListener(String tag, DownloadListener downloadListener){
            DownloadManager.setDownloadListener(tag, downloadListener);
        }

        public void addDownloadListener(String tag, DownloadListener downloadListener){
            DownloadManager.addDownloadListener(tag, downloadListener);
        }

        public void removeDownloadListener(String tag, DownloadListener downloadListener){
            DownloadManager.unbindView(tag, downloadListener);
        }
    }

    @Override
    public void onDestroy() {
        DownloadManager.stopAll();

        super.onDestroy();
    }
}
