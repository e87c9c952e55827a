package com.elnoren.fanya.subtitle;

import java.nio.charset.Charset;

/**
 * The subtitles as SubRip text in UTF-8 bytes, lines ending in "\r\n".
 */
public class ByteWriter {

    public byte[] write(SubtitleData data) {
        StringBuilder sb = new StringBuilder();
        for (String line : new SrtWriter().write(data)) {
            sb.append(line).append("\r\n");
        }
        return sb.toString().getBytes(Charset.forName("UTF-8"));
    }
}
