package com.elnoren.reader.document;

/**
 * The notes of a whole book handed to and from the EPUB engine (setBookNotes, getBookNotes).
 * No member of it is read on the Java side.
 */
public class CurBookNotes {
}
