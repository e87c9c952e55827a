// Stand-in for orhanobut Logger 1.x: com.orhanobut.logger.Settings (what Logger.init returns).
package com.orhanobut.logger;

public final class Settings {
    String tag;
    int methodCount = 2;
    int methodOffset = 0;
    boolean showThreadInfo = true;
    LogLevel logLevel = LogLevel.FULL;

    Settings(String tag) {
        this.tag = tag;
    }

    public Settings methodCount(int methodCount) {
        this.methodCount = Math.max(methodCount, 0);
        return this;
    }

    public Settings hideThreadInfo() {
        this.showThreadInfo = false;
        return this;
    }

    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public Settings methodOffset(int offset) {
        this.methodOffset = offset;
        return this;
    }
}
