package com.elnoren.mobile;

import com.elnoren.util.ImageDownloader;
import com.gartetor.task.MyAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves an image off the UI thread. Params: the image URL, then the local file to write; the
 * result is true when the file was written.
 */
public class ImageDownloadTask extends MyAsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        String url = params[0];
        File file = new File(params[1]);
        try {
            byte[] data = ImageDownloader.fetchBytes(url);
            if (data == null || data.length == 0) {
                return false;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }
}
