package com.elnoren.fanya.subtitle;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SubRip (.srt), the form SrtWriter and ByteWriter write: an optional counter, the times
 * "00:00:01,000 --> 00:00:02,500" ("." also taken before the milliseconds), the lines, then an
 * empty line. The text is "contents", or, when that is null, the UTF-8 text of the stream. Cues are
 * keyed by their start; a line that fits no cue counts as a non-fatal error. Text holding no cue at
 * all is a FatalParsingException.
 */
public class SrtParser implements SubtitleParser {

    private static final Pattern TIMES = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3}).*");

    @Override
    public SubtitleData parse(String contents, InputStream inputStream) throws IOException, FatalParsingException {
        String text = contents != null ? contents : IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        SubtitleData data = new SubtitleData();
        String[] lines = text.replace("\uFEFF", "").split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.matches("\\d+") && i + 1 < lines.length && TIMES.matcher(lines[i + 1].trim()).matches()) {
                continue; // the cue's counter
            }
            Matcher times = TIMES.matcher(line);
            if (!times.matches()) {
                data.errorCount++;
                data.hasErrors = true;
                continue;
            }
            SubtitleCue cue = new SubtitleCue();
            cue.start = millis(times, 1);
            cue.end = millis(times, 5);
            List<String> cueLines = new ArrayList<String>();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                cueLines.add(lines[++i].trim());
            }
            cue.lines = cueLines.toArray(new String[cueLines.size()]);
            int key = cue.start;
            while (data.cues.containsKey(key)) {
                key++;
            }
            data.cues.put(key, cue);
        }
        if (data.cues.isEmpty()) {
            throw new FatalParsingException("no subtitle cue");
        }
        return data;
    }

    @Override
    public Object convert(SubtitleData subtitle) {
        return subtitle.toSrtLines();
    }

    private static int millis(Matcher m, int group) {
        return Integer.parseInt(m.group(group)) * 3600000 + Integer.parseInt(m.group(group + 1)) * 60000
                + Integer.parseInt(m.group(group + 2)) * 1000 + Integer.parseInt(m.group(group + 3));
    }
}
