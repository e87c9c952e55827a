/*
 * Callback through which a chosen NoteBook is handed to its listener.
 */
package com.elnoren.mobile.note;

public interface NoteSelectionListener {

    void onNoteChosen(NoteBook noteBook);

}
