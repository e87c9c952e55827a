package com.elnoren.download;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A single file download run on its own thread, outside DownloadManager's line; the URL is its id.
 */
public class FileDownloadTask extends DownloadTask {

    public FileDownloadTask(Context context, String url, String destPath) throws MalformedURLException {
        super(context, new URL(url).toString(), url, destPath, null, null);
    }

    public void execute() {
        new Thread(this, "FileDownloadTask").start();
    }
}
