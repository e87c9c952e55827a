/*
 * Pairs a NoteInfo with a boolean flag, both fixed at construction.
 */
package com.elnoren.mobile.note.holder;

import com.elnoren.mobile.note.NoteInfo;

public class NoteInfoFlag {
    private NoteInfo noteInfo;
    /**
     * The sole constructor always overwrites this false default.
     */
    private boolean flag = false;

    public NoteInfoFlag(NoteInfo noteInfo, boolean flag) {
        this.noteInfo = noteInfo;
        this.flag = flag;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public boolean getFlag() {
        return flag;
    }


}
