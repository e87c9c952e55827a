package com.elnoren.mobile.projector.pptprojector;

import android.content.Context;
import android.content.Intent;

import com.elnoren.document.Book;
import com.elnoren.download.DownloadAdapter;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.record.DownloadRecordStore;
import com.elnoren.http.transfer.HttpUtils;
import com.elnoren.util.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Listener of a PPT file downloaded to the cache (BookDownloadManager.downloadPptPages). When the
 * file is there, the slide images of imgUrlList are fetched into ppt_temp/&lt;index&gt;.jpg, the
 * folder where ProjectorServer also keeps the slides it receives; then the book is broadcast with
 * completed = 1, as BookBroadcastListener does for a cache download.
 */
public class PptDownloadTask extends DownloadAdapter {

    private Context context;
    private Book book;
    private ArrayList<String> imgUrlList;

    public PptDownloadTask(Context context, Book book, ArrayList<String> imgUrlList) {
        this.context = context;
        this.book = book;
        this.imgUrlList = imgUrlList;
    }

    @Override
    public void onCompleted(String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadPages();
                book.completed = 1;
                Intent intent = new Intent(AppConstants.BOOK_INFO_ACTION);
                intent.putExtra("bookinfo", book);
                context.sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * A page that cannot be fetched is left out; the others are still saved.
     */
    private void downloadPages() {
        if (imgUrlList == null) {
            return;
        }
        File dir = new File(AppConstants.ROOT_DIR, "ppt_temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        for (int i = 0; i < imgUrlList.size(); i++) {
            byte[] data = HttpUtils.downloadBytes(imgUrlList.get(i));
            if (data == null) {
                continue;
            }
            try {
                FileOutputStream fos = new FileOutputStream(new File(dir, i + ".jpg"));
                fos.write(data);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String id, Throwable error) {
        // An already-present file counts as a successful download.
        if (error instanceof FileAlreadyExistException) {
            onCompleted(id);
        } else {
            onCancel(id);
        }
    }

    @Override
    public void onCancel(String id) {
        book.completed = 2;
        DownloadRecordStore.getInstance(context.getApplicationContext()).remove(id);
    }
}
