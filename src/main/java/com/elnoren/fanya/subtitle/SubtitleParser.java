/*
 * Contract for reading subtitle text or a stream into SubtitleData, and converting SubtitleData to
 * another object.
 */
package com.elnoren.fanya.subtitle;

import java.io.IOException;
import java.io.InputStream;

public interface SubtitleParser {
    SubtitleData parse(String contents, InputStream inputStream) throws IOException, FatalParsingException;

    Object convert(SubtitleData subtitle);
}
