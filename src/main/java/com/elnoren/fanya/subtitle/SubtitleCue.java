package com.elnoren.fanya.subtitle;

/**
 * One caption: shown from start to end (milliseconds), its lines, and its style (may be null).
 */
public class SubtitleCue {

    public int start;
    public int end;
    public String[] lines = new String[0];
    public SubtitleStyle style;
}
