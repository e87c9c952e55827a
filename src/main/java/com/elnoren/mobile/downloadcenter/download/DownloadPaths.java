package com.elnoren.mobile.downloadcenter.download;

import com.elnoren.util.AppConstants;

import java.io.File;

/**
 * Folders of the download center. Each path ends with a separator, so a file or folder name can be
 * appended directly: zip packages are downloaded to zipDir, a course package is unzipped to
 * unzipDir + course id (courseDir is the same folder), and network-special chapters live under
 * chapterDir + chapter id.
 */
public class DownloadPaths {

    static final File ROOT = new File(AppConstants.BASE_DIR, "downloadcenter");

    public static String zipDir = new File(ROOT, "zip").getAbsolutePath() + File.separator;
    public static String unzipDir = new File(ROOT, "course").getAbsolutePath() + File.separator;
    public static String courseDir = unzipDir;
    public static String chapterDir = new File(ROOT, "chapter").getAbsolutePath() + File.separator;

    private DownloadPaths() {
    }
}
