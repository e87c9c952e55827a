package com.elnoren.mobile.downloadcenter.download;

import java.io.File;

/**
 * Where plain file downloads are saved (no trailing separator).
 */
public class DownloadConfig {

    public static final String DOWNLOAD_DIR = new File(DownloadPaths.ROOT, "files").getAbsolutePath();

    private DownloadConfig() {
    }
}
