/*
 * Downloads a file from a URL by splitting it into equal byte ranges, one RangeDownloadThread
 * each, all writing into the same local file. onPreExecute shows a progress dialog. doInBackground
 * reads the content length, starts the threads, then polls their counters once a second until all
 * report finished, publishing the running byte total. onPostExecute dismisses the dialog and, on
 * success, passes the file path to CurrentUidCache. A setup failure deletes the partial file and
 * yields false.
 */
package com.elnoren.email.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.utils.LogUtils2;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/***
 * 开启多个线程分段下载同一个文件，每个线程用 RandomAccessFile 写到文件指定偏移量的数据段。
 * 文件大小不大于零时直接退出。
 */
public class FileDownloadTask extends AsyncTask<String, Integer, Boolean> {

    ProgressDialog progressDialog;
    private String url;
    private int threadCount;
    private String filePath;
    /**
     * Set in doInBackground and read in onProgressUpdate to turn a byte count into a percentage.
     */
    private int totalLength;
    private int pieceSize;
    private Context context;
    private static final String FILE_DOWNLOAD_TAG = "FileDownloadTask";

    public FileDownloadTask(String url, int threadCount, String filePath, Context context) {
        this.url = url;
        this.threadCount = threadCount;
        this.filePath = filePath;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在获取");
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        RangeDownloadThread[] threads = new RangeDownloadThread[threadCount];
        try {
            File file = new File(this.filePath);
            // An existing file at the path counts as already downloaded, so success is returned
            // without any network access.
            if (file.exists()) {
                return true;
            }
            // The empty file is created before the length check and is removed again when the
            // response has no usable length or the download fails.
            file.createNewFile();
            URL geturl = new URL(url);
            URLConnection conn = geturl.openConnection();

            // getContentLength returns -1 when the length is unknown, and the check below treats
            // that like an empty response.
            totalLength = conn.getContentLength();
            if (totalLength <= 0) {
                file.delete();
                return false;
            }

            // Ceiling division makes the pieces cover every byte, and threadCount must be
            // positive. For 10 bytes and 3 threads, 10 % 3 is 1, so each piece is 10 / 3 + 1 = 4
            // and the ranges are 0-3, 4-7 and 8-11. The last range runs past the end, and an HTTP
            // range request returns only the bytes that exist.
            int pieces = totalLength % threadCount == 0 ? totalLength / threadCount : totalLength / threadCount + 1;
            pieceSize = pieces;
            for (int i = 0; i < threads.length; i++) {
                // Indexes start at 1 because RangeDownloadThread computes its start offset from
                // index - 1.
                threads[i] = new RangeDownloadThread(geturl, file, pieceSize, i + 1);
                threads[i].setName("Thread:" + i);
                threads[i].start();
            }
            boolean isFinished = false;
            int downloadedAllSize = 0;
            while (!isFinished) {
                isFinished = true;
                //当前所有线程下载总量
                downloadedAllSize = 0;
                // Each thread's counter is cumulative, so the total is rebuilt from zero on every
                // pass.
                for (int i = 0; i < threads.length; i++) {
                    downloadedAllSize += threads[i].getDownloadedBytes();
                    if (!threads[i].isFinished()) {
                        isFinished = false;
                    }
                }
                publishProgress(downloadedAllSize);
                Thread.sleep(1000);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            new File(this.filePath).delete();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            new File(this.filePath).delete();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            new File(this.filePath).delete();
            return false;
        }
        // Exceptions above return false, so this path is reached only when every thread has
        // finished.
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // For 2500 of 10000 bytes this logs 25.0%; the float factor keeps integer division from
        // truncating the result.
        LogUtils2.log(FILE_DOWNLOAD_TAG, "下载了：" + values[0] * 100.0F / totalLength + "%");
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        progressDialog.dismiss();
        if (!isCancelled() && aBoolean) {
            // The downloaded callback runs only when the download reported success.
            CurrentUidCache.getInstance().saveCredentials(context,this.filePath);
        }
    }
}
