/*
 * Pairs a CharSequence with a long time value, both fixed at construction and read through
 * getters.
 */
package com.elnoren.mobile.live.data;

public class TimedText {

    private CharSequence text;
    private long time;

    public TimedText(CharSequence text, long time) {
        this.text = text;
        this.time = time;
    }

    public CharSequence getText() {
        return text;
    }

    public long getTime() {
        return time;
    }
}
