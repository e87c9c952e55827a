package com.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.elnoren.fanya.common.AppConstants;

import java.io.File;
import java.util.Locale;

/**
 * Local copies of course documents, kept as "<objectId>.<type>" in the app's files folder, and
 * opening them in another app.
 */
public class FileUtils {

    /** True when an installed app can view files of this type (an extension such as "pdf"). */
    public static boolean canOpenFileType(Context context, String type) {
        String mimeType = getMimeType(type);
        if (mimeType == null) {
            return false;
        }
        // viewers declare a scheme in their filters, so the query needs a file uri beside the type
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(getFile("file", type)), mimeType);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static File getFile(String objectId, String type) {
        return new File(AppConstants.filesDir, objectId + "." + type);
    }

    public static void openFile(Context context, String type, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(type));
        context.startActivity(intent);
    }

    private static String getMimeType(String type) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase(Locale.US));
    }
}
