// Stand-in for orhanobut Logger 1.x: com.orhanobut.logger.Logger (writes to android.util.Log under the tag
// given to init, with the thread name and the calling methods as the settings ask).
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {
    private static final String DEFAULT_TAG = "PRETTYLOGGER";
    private static Settings settings = new Settings(DEFAULT_TAG);

    private Logger() {
    }

    public static Settings init(String tag) {
        settings = new Settings(tag);
        return settings;
    }

    public static void d(String message, Object... args) {
        if (settings.logLevel == LogLevel.NONE) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (settings.showThreadInfo) {
            text.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // trace[0] is getStackTrace, trace[1] this method, trace[2] the caller.
        int first = 2 + settings.methodOffset;
        for (int i = 0; i < settings.methodCount && first + i < trace.length; i++) {
            StackTraceElement e = trace[first + i];
            text.append(e.getClassName()).append('.').append(e.getMethodName())
                    .append(" (").append(e.getFileName()).append(':').append(e.getLineNumber()).append(")\n");
        }
        text.append(args == null || args.length == 0 ? message : String.format(message, args));
        Log.d(settings.tag, text.toString());
    }
}
