package com.elnoren.download.settings;

/**
 * Download settings. networkPolicy 1: downloads are held (shown as paused) while on a mobile
 * network; any other value lets them run on any network.
 */
public class DownloadConfig {

    public static int networkPolicy = 0;

    private DownloadConfig() {
    }
}
