package com.elnoren.fanya.subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of every cue in order, one caption line per line, without times.
 */
public class PlainTextWriter {

    public String[] write(SubtitleData data) {
        List<String> out = new ArrayList<String>();
        for (SubtitleCue cue : data.cues.values()) {
            for (String line : cue.lines) {
                out.add(line);
            }
        }
        return out.toArray(new String[out.size()]);
    }
}
