package com.elnoren.fanya.subtitle;

/**
 * A named text style that cues refer to.
 */
public class SubtitleStyle {

    public String id;
    public String font;
    public String fontSize;
    /**
     * Colours as "rrggbb" hex text.
     */
    public String color;
    public String backgroundColor;
    public boolean bold;
    public boolean italic;

    public SubtitleStyle(String id) {
        this.id = id;
    }
}
