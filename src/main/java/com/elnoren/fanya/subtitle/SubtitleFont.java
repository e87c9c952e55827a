package com.elnoren.fanya.subtitle;

/**
 * An embedded font of a subtitle file (ASS [Fonts] section), kept by name.
 */
public class SubtitleFont {

    public String name;
    public String data;
}
