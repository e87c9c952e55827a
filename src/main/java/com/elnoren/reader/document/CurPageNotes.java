package com.elnoren.reader.document;

/**
 * The notes of the current page as the EPUB engine returns them (getCurPageNotes).
 * No member of it is read on the Java side.
 */
public class CurPageNotes {
}
