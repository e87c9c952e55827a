package com.elnoren.fanya.subtitle;

/**
 * One caption: shown from start to end (milliseconds), its lines, and its style (may be null).
 */
public class SubtitleCue {

    public int start;
    public int end;
    public String[] lines = new String[0];
    public SubtitleStyle style;

    /**
     * The lines joined with new lines.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(lines[i]);
        }
        return sb.toString();
    }
}
