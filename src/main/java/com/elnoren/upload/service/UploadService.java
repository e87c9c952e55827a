/*
 * An Android bound service that creates one UploadManager in onCreate and exposes it through
 * UploadBinder, which onBind returns. The binder remembers each file and its listeners by upid, so
 * resume can queue a paused upload again. Pausing, the running check and the listener calls go to
 * static UploadManager methods, and onDestroy calls UploadManager.stopAll before the service is
 * torn down.
 */
package com.elnoren.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;

import java.util.HashMap;
import java.util.Map;

public class UploadService extends Service {

    private UploadManager uploader;
    private UploadBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploader = new UploadManager(this);
        binder = new UploadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the default start behaviour of Service and adds nothing of its own to a start
        // request.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Stops every upload through the static manager before the framework finishes destroying
        // the service.
        UploadManager.stopAll();
        super.onDestroy();
    }

    public class UploadBinder extends Binder {

        // What each upload was given, so resume can queue a paused one again.
        private final Map<String, UploadFileInfo> files = new HashMap<String, UploadFileInfo>();
        /**
         * Keyed by upid, like files. Uploading again with the same upid replaces both the stored
         * file and its listener array.
         */
        private final Map<String, DownloadListener[]> listeners = new HashMap<String, DownloadListener[]>();

        public void upload(UploadFileInfo file, DownloadListener... downloadListener) {
            files.put(file.getUpid(), file);
            listeners.put(file.getUpid(), downloadListener);
            uploader.addTask(file, downloadListener);
        }

        /**
         * pause cancels the task; resume queues the file given to upload again, with its listeners
         * (a task still queued or running is kept as it is).
         */
        public void pause(String fileId) {
            UploadManager.cancelTask(fileId);
        }

        public void resume(String fileId) {
            // An id that was never passed to upload is ignored, because there is nothing stored to
            // queue again.
            if (files.containsKey(fileId)) {
                uploader.addTask(files.get(fileId), listeners.get(fileId));
            }
        }

        public boolean isRunning(String filePath) {
            // The given string is passed to UploadManager unchanged. Unlike pause and resume, this
            // call does not look anything up in the binder's maps.
            return UploadManager.hasTask(filePath);
        }

        public void addListener(String path, DownloadListener listener) {
            UploadManager.addListener(path, listener);
        }

        public void removeListener(String path, DownloadListener listener) {
            UploadManager.removeListener(path, listener);
        }
    }
}
