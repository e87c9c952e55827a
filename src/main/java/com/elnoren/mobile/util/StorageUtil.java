/*
 * Reports free and total bytes of the internal data directory and of external storage through
 * StatFs, and formats byte counts as megabyte or gigabyte text. External queries first check that
 * the storage is mounted and return INVALID_SIZE, -1, when it is not.
 */
package com.elnoren.mobile.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.NumberFormat;

public class StorageUtil {

    // 无有效空间的代码
    private static final int INVALID_SIZE = -1;

    /**
     * 判断外部存储是否处于挂载状态
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取内部存储可用空间的大小
     */
    public static long getInternalAvailableSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Block size and count are held as long before multiplying, so large volumes don't
        // overflow int, e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取内部存储总空间的大小
     */
    public static long getInternalTotalSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 获取外部存储可用空间的大小
     */
    public static long getExternalAvailableSize() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        }
        return INVALID_SIZE;
    }

    /**
     * 获取外部存储总空间的大小
     */
    public static long getExternalTotalSize() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        }
        return INVALID_SIZE;
    }

    /**
     * 把大小成功转换成MB或者GB
     *
     * @param size 传入的大小
     * @return 被格式化过的字符串
     */
    public static String formatSize(long size) {

        // The default-locale NumberFormat keeps at most one decimal and may add grouping, e.g.
        // 1000 MB prints as "1,000M " in an English locale.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        // 要是大于1024.0就转换成g
        double temp = (double) size / 1024 / 1024;
        // Values of 1024 MB and up switch to GB, e.g. 1,610,612,736 bytes is 1536 MB and prints
        // "1.5G " with its trailing space.
        if (temp >= 1024.0) {
            return nf.format(temp / 1024) + "G ";
        } else {
            return nf.format(temp) + "M ";
        }
    }
}
