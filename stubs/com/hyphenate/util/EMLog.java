// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.util.EMLog (writes to android.util.Log).
package com.hyphenate.util;

import android.util.Log;

public class EMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
