// Stand-in for orhanobut Logger 1.x: com.orhanobut.logger.LogLevel.
package com.orhanobut.logger;

public enum LogLevel {
    /** Prints every log. */
    FULL,
    /** Prints nothing. */
    NONE
}
