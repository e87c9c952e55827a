package com.elnoren.reader.note;

/**
 * A highlight of a text page in the note XML (PdfNoteXmlParser keeps a list of them).
 * No member of it is read.
 */
public class NoteHighLight {
}
