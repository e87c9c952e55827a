package com.elnoren.mobile.util;

import java.io.File;

/**
 * File helpers of the app.
 */
public class FileHelper {

    /**
     * Deletes a file, or a folder with everything in it.
     *
     * @return whether the file or folder is gone
     */
    public static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
