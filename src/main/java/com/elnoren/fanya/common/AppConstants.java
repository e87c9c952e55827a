/*
 * Shared constants: broadcast action names, preference keys, fixed UI texts, a logging tag and the
 * folders the app uses on external storage. Both root folders sit under the shared "elnoren"
 * folder on external storage, and files and subtitles go under them.
 */
package com.elnoren.fanya.common;

import android.os.Environment;

import com.gartetor.util.NetworkUtils2;

import java.io.File;

public class AppConstants {

    public static final String platformName = "fanya";

    public static final String closeVideoAction = "com.elnoren.fanya.aphone.bcr.close.video";
    public static final String saveNoteSuccessAction = "com.mooc.savenotesuccess";

    public static final String saveVideoProgressUrlKey = "saveVideoProgressUrl";
    public static final String saveVideoProgressTimeKey = "saveVideoProgressTime";

    public static final String submitSuccessText = "\u63d0\u4ea4\u6210\u529f";
    public static final String submitFailedText = "\u63d0\u4ea4\u5931\u8d25";
    public static final String crashText = "\u7a0b\u5e8f\u5f02\u5e38\u95ea\u9000";

    public static final String defaultTag = NetworkUtils2.TAG;

    public static final File appRootDir;

    static {
        // Static initializers run in source order, so filesDir, declared below, sees this value
        // only because the block comes first.
        appRootDir = new File(Environment.getExternalStorageDirectory(), "elnoren/" + platformName);
    }

    public static final File mobileRootDir = new File(Environment.getExternalStorageDirectory(), "elnoren/chaoxingmobile");

    public static final File filesDir = new File(appRootDir, "files");

    /**
     * Subtitles sit under the separate mobile root, not under appRootDir.
     */
    public static final File subtitlesDir = new File(mobileRootDir, "subtitles");

}
