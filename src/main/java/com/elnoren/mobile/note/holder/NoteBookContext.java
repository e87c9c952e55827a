/*
 * Pairs an Android Context with a NoteBook so both travel as one object. Each is set once in the
 * constructor and exposed only through getters.
 */
package com.elnoren.mobile.note.holder;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

public class NoteBookContext {

    private Context context;
    private NoteBook noteBook;

    public NoteBookContext(Context context, NoteBook noteBook) {
        this.context = context;
        this.noteBook = noteBook;
    }

    public Context getContext() {
        return context;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }
}
