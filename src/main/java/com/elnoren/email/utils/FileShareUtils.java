/*
 * Opens the system share chooser for one local file, guessing the MIME type from the file's
 * extension and falling back to any type.
 */
package com.elnoren.email.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用系统分享发送本地文件
 */
public class FileShareUtils {

    private FileShareUtils() {
    }

    public static void shareFile(Activity activity, String filePath) {
        File file = new File(filePath);
        // from the name itself: getFileExtensionFromUrl gives "" for a name holding ' ! ~ or *
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType == null ? "*/*" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
