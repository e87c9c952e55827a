package com.gartetor.upload.book;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.download.DownloadAdapter;
import com.elnoren.download.DownloadListener;
import com.elnoren.upload.database.UploadDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadService;

/**
 * Hands uploads to UploadService. init starts the service as well as binding it, so an upload
 * goes on after the screen that asked for it has released it. Each upload is kept in the upload
 * table until the server has it; then its row is removed and UploadBroadcast.ACTION_FINISHED is
 * sent.
 */
public class BookUploader implements ServiceConnection {

    private Context context;
    private UploadService.UploadBinder binder;

    public void init(Context context) {
        this.context = context;
        Intent intent = new Intent(context, UploadService.class);
        context.startService(intent);
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void release() {
        context.unbindService(this);
        binder = null;
    }

    /**
     * The binder is there once the service is connected, which is long before a user can ask for
     * an upload.
     */
    public void upload(UploadDao dao, UploadFileInfo file, DownloadListener listener) {
        dao.saveIfAbsent(file);
        binder.upload(file, new FinishedListener(dao), listener);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = (UploadService.UploadBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
    }

    private class FinishedListener extends DownloadAdapter {

        private final UploadDao dao;

        FinishedListener(UploadDao dao) {
            this.dao = dao;
        }

        @Override
        public void onCompleted(String id) {
            dao.deleteByUid(id);
            Intent intent = new Intent(UploadBroadcast.ACTION_FINISHED);
            intent.putExtra("id", id);
            context.getApplicationContext().sendBroadcast(intent);
        }
    }
}
