/*
 * Turns the cues of a SubtitleData into SubRip text lines, in the iteration order of data.cues,
 * and supplies the time formatter that the WebVTT writer also uses.
 */
package com.elnoren.fanya.subtitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SubRip (.srt): a counter, "00:00:01,000 --> 00:00:02,500", the lines, then an empty line.
 */
public class SrtWriter {

    public String[] write(SubtitleData data) {
        List<String> out = new ArrayList<String>();
        int index = 1;
        for (SubtitleCue cue : data.cues.values()) {
            out.add(String.valueOf(index++));
            out.add(time(cue.start, ',') + " --> " + time(cue.end, ','));
            for (String line : cue.lines) {
                out.add(line);
            }
            out.add("");
        }
        return out.toArray(new String[out.size()]);
    }

    /**
     * hh:mm:ss followed by the separator and milliseconds.
     */
    static String time(int ms, char separator) {
        // Hours are not wrapped at 24. Example: 3723004 ms gives 3723004/3600000 = 1 hour, 62 % 60
        // = 2 minutes, 3723 % 60 = 3 seconds and 4 ms, so "01:02:03,004".
        return String.format(Locale.US, "%02d:%02d:%02d%c%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60,
                separator, ms % 1000);
    }
}
