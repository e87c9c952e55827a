package com.elnoren.video.download;

import android.os.Binder;

import com.elnoren.video.database.SSVideoLocalVideoBean;

/**
 * What a client bound to FileDownloadService can ask of it.
 */
public abstract class DownloadServiceStub extends Binder {

	public abstract void startDownload(SSVideoLocalVideoBean downloadInfo, DownloadListener listener);

	public abstract void cancelDownload(SSVideoLocalVideoBean downloadInfo);

	public abstract void deleteDownload(SSVideoLocalVideoBean downloadInfo);

	public abstract void addListener(String id, DownloadListener listener);

	public abstract void removeListener(String id, DownloadListener listener);

	public abstract boolean isDownloading(String id);
}
