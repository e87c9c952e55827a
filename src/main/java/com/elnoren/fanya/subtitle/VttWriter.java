/*
 * Turns the cues of a SubtitleData into WebVTT text lines: the header and a blank line, then each
 * cue's timing, its lines and a blank separator, with no cue numbers.
 */
package com.elnoren.fanya.subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * WebVTT (.vtt): the "WEBVTT" header, then each cue's "00:00:01.000 --> 00:00:02.500" and lines.
 */
public class VttWriter {

    public String[] write(SubtitleData data) {
        List<String> out = new ArrayList<String>();
        out.add("WEBVTT");
        out.add("");
        for (SubtitleCue cue : data.cues.values()) {
            // Reuses the SRT formatter with '.' as the millisecond separator, so 1500 ms becomes
            // "00:00:01.500".
            out.add(SrtWriter.time(cue.start, '.') + " --> " + SrtWriter.time(cue.end, '.'));
            for (String line : cue.lines) {
                out.add(line);
            }
            out.add("");
        }
        return out.toArray(new String[out.size()]);
    }
}
