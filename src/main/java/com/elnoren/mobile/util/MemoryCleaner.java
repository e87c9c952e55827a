/*
 * Drops the contact, attachment and general caches after reporting a memory snapshot through
 * ErrorReporter, then asks the runtime to collect garbage and run finalizers.
 */
package com.elnoren.mobile.util;

import android.content.Context;

import com.elnoren.core.util.CacheUtil;
import com.elnoren.mobile.ErrorReporter;
import com.elnoren.mobile.chat.util.AttachmentCache;
import com.elnoren.mobile.contacts.ContactCache;

public class MemoryCleaner {

	public static void clearCache(Context context) {
		// The snapshot is taken before clearing, so the report shows memory as it was when
		// cleaning was requested.
		ErrorReporter.getInstance().report(new Throwable("清理缓存:" + describeMemory()));
		ContactCache.getInstance().clear();
		AttachmentCache.getInstance().clear();
		CacheUtil.clear(context);
		System.gc();
		System.runFinalization();
	}
	
	private static String describeMemory() {
        // The maximum heap is shown in whole MiB, and the other two values go through formatBytes.
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
        long totalMemory = (int) Runtime.getRuntime().totalMemory();
        long freeMemory = (int) Runtime.getRuntime().freeMemory();
        
        StringBuilder builder = new StringBuilder();
        builder.append("---> maxMemory=");
        builder.append(maxMemory);
        builder.append("M,");
        builder.append("totalMemory=");
        builder.append(formatBytes(totalMemory));
        builder.append(",");
        builder.append("freeMemory=");
        builder.append(formatBytes(freeMemory));
        return builder.toString();
    }
    

    /**
     * Splits a byte count into MiB, remaining KiB and remaining bytes joined by underscores; for
     * example, 5,000,000 gives 4_786_832.
     */
    private static String formatBytes(long bytes) {
        long _bytes = bytes;
        long tmp;
        tmp = _bytes % 1024;
        _bytes /= 1024;
        long _kbytes = _bytes;
        _kbytes /= 1024;
        StringBuilder sb = new StringBuilder();
        sb.append(_kbytes).append("_").append(_bytes % 1024).append("_").append(tmp);
        return sb.toString();
    }
}
