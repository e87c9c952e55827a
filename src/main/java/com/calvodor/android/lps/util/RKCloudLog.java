/*
 * Each method passes its arguments unchanged to the RKCloudLog of the same name in the foundation
 * library, so code in this package can log through a local class.
 */
package com.calvodor.android.lps.util;

public class RKCloudLog {
    /**
     * Every forwarding method except getStackTraceString is static synchronized, so they all lock
     * RKCloudLog.class and calls from different threads run one at a time.
     */
    public synchronized static void v(String tag, String info) {
        com.calvodor.foundation.common.util.RKCloudLog.v(tag, info);
    }

    public synchronized static void d(String tag, String info) {
        com.calvodor.foundation.common.util.RKCloudLog.d(tag, info);
    }

    public synchronized static void i(String tag, String info) {
        com.calvodor.foundation.common.util.RKCloudLog.i(tag, info);
    }

    public synchronized static void e(String tag, String info) {
        com.calvodor.foundation.common.util.RKCloudLog.e(tag, info);
    }

    public synchronized static void w(String tag, String info) {
        com.calvodor.foundation.common.util.RKCloudLog.w(tag, info);
    }

    public static String getStackTraceString(Throwable tr) {
        return com.calvodor.foundation.common.util.RKCloudLog.getStackTraceString(tr);
    }

    public synchronized static void w(String tag, String msg, Throwable tr) {
        com.calvodor.foundation.common.util.RKCloudLog.w(tag, msg, tr);
    }

    public synchronized static void log(int priority, String tag, String info, Throwable tr) {
        com.calvodor.foundation.common.util.RKCloudLog.log(priority, tag, info, tr);
    }


    /**
     * Calls the four-argument overload with a null Throwable, so both overloads take one path.
     */
    public synchronized static void log(int priority, String tag, String info) {
        log(priority, tag, info, null);
    }
}
