package com.elnoren.fanya.subtitle;

/**
 * Thrown by a SubtitleParser when the text cannot be read as subtitles at all.
 */
public class FatalParsingException extends Exception {

    private static final long serialVersionUID = 6798827566637277804L;

    public FatalParsingException(String message) {
        super(message);
    }
}
