package com.elnoren.bookshelf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Book cover bitmaps: decoding the image data a book file carries and saving a cover as a JPEG
 * file in the book's folder.
 */
public class BitmapUtils {

    private static final int JPEG_QUALITY = 90;

    /**
     * Null when the data is not an image.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Writes the bitmap as JPEG to dir/name, creating dir when missing. Returns false when it could
     * not be written.
     */
    public static boolean saveBitmap(File dir, String name, Bitmap bitmap) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the data is written or the result already says it is not
                }
            }
        }
    }
}
