// Stand-in for the Umeng share SDK: com.umeng.socialize.utils.Log (writes to android.util.Log).
package com.umeng.socialize.utils;

public class Log {
    public static void w(String tag, String msg, Exception e) {
        android.util.Log.w(tag, msg, e);
    }
}
