/*
 * Turns SubtitleData into the lines of an Advanced SubStation Alpha file. The output has a
 * script-info header, then a styles section with a fixed Default style followed by one line for
 * each entry in data.styles. It ends with an events section holding one Dialogue line for each
 * cue, in the iteration order of data.cues. Missing fonts, sizes and colours fall back to the
 * Default style's values.
 */
package com.elnoren.fanya.subtitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Advanced SubStation Alpha (.ass): script info, the styles the cues use, and one Dialogue line a
 * cue ("Default" style when a cue has none).
 */
public class AssWriter {

    public String[] write(SubtitleData data) {
        List<String> out = new ArrayList<String>();
        out.add("[Script Info]");
        out.add("Title: " + data.title);
        out.add("ScriptType: v4.00+");
        out.add("");
        out.add("[V4+ Styles]");
        out.add("Format: Name, Fontname, Fontsize, PrimaryColour, BackColour, Bold, Italic");
        // Called before data.styles is read, so the style lines come after the rebuild.
        data.rebuildStyleIndex();
        out.add("Style: Default,Arial,20,&H00FFFFFF,&H00000000,0,0");
        for (SubtitleStyle style : data.styles.values()) {
            out.add("Style: " + style.id + "," + (style.font == null ? "Arial" : style.font) + ","
                    + (style.fontSize == null ? "20" : style.fontSize) + ","
                    + assColor(style.color, "00FFFFFF") + "," + assColor(style.backgroundColor, "00000000") + ","
                    + (style.bold ? "-1" : "0") + "," + (style.italic ? "-1" : "0"));
        }
        out.add("");
        out.add("[Events]");
        out.add("Format: Layer, Start, End, Style, Text");
        for (SubtitleCue cue : data.cues.values()) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < cue.lines.length; i++) {
                if (i > 0) {
                    // This Java literal is the two characters backslash and N, which ASS reads as
                    // a forced line break between caption lines.
                    text.append("\\N");
                }
                text.append(cue.lines[i]);
            }
            out.add("Dialogue: 0," + time(cue.start) + "," + time(cue.end) + ","
                    + (cue.style == null ? "Default" : cue.style.id) + "," + text);
        }
        return out.toArray(new String[out.size()]);
    }

    /**
     * "rrggbb" to ASS "&H00bbggrr".
     */
    private static String assColor(String rgb, String fallback) {
        if (rgb == null || rgb.length() != 6) {
            return "&H" + fallback;
        }
        // Any string whose length is not 6 takes the fallback, and the characters are not checked
        // as hex. For example, "ff8000" becomes "&H00" + "00" + "80" + "ff" = "&H000080ff".
        return "&H00" + rgb.substring(4, 6) + rgb.substring(2, 4) + rgb.substring(0, 2);
    }

    /**
     * h:mm:ss.cc
     */
    private static String time(int ms) {
        // For example, 3723456 ms gives 1 hour, 62 % 60 = 2 minutes, 3723 % 60 = 3 seconds and 456
        // / 10 = 45, so the result is "1:02:03.45". The centiseconds are truncated, and the hours
        // are not limited.
        return String.format(Locale.US, "%d:%02d:%02d.%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60,
                ms % 1000 / 10);
    }
}
