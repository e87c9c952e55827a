/*
 * Static helpers for storage paths and files. getStoragePath picks a root from the
 * external-storage state, and ensureDirectory builds on it to create one directory level. The
 * other methods create files, split names, list directories and test suffixes, each on its own.
 */
package com.elnoren.bookshelf.wifi.util;

import android.os.Environment;

import java.io.File;

public abstract class FileUtils2 {
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Prefixes "/sdcard/" when external storage is mounted and "/" otherwise, so "books" becomes
     * "/sdcard/books" or "/books".
     */
    public static String getStoragePath(String paramString) {
        String result = paramString;
        if (isExternalStorageMounted())
            result = "/sdcard/" + paramString;
        else
            result = "/" + paramString;
        return result;
    }

    public static String ensureDirectory(String paramString) {
        String path = getStoragePath(paramString);
        File localFile = new File(path);
        // mkdir creates only the last path element, and its result is ignored, so the path is
        // returned whether or not the directory now exists.
        if (!localFile.exists())
            localFile.mkdir();
        return path;
    }

    public static File createFile(String path) {
        File localFile = new File(path);
        if (!localFile.exists())
            try {
                localFile.createNewFile();
                return localFile;
            } catch (Exception localException) {
                // Null tells the caller that creation failed; an existing file is returned
                // untouched.
                return null;
            }
        return localFile;
    }

    public static String getFileName(String path) {
        String result = path;
        // Takes the later of the last backslash or slash, so "a/b\\c.txt" yields "c.txt". With
        // neither separator, the whole path is returned.
        int index = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
        if (index >= 0)
            result = path.substring(index + 1);
        return result;
    }

    public static File[] listFiles2(String filePath) {
        File dir = new File(filePath);
        return dir.listFiles();
    }

    public static boolean endsWithAny(String paramString, String[] paramArrayOfString) {
        // Returns true on the first matching suffix. An empty array gives false.
        for (String str : paramArrayOfString)
            if (paramString.endsWith(str))
                return true;
        return false;
    }
}
