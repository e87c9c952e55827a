/*
 * Pairs a NoteInfo with a boolean flag like NoteInfoFlag, but setters can change both after
 * construction, so one instance can be updated in place and reused.
 */
package com.elnoren.mobile.note.holder;

import com.elnoren.mobile.note.NoteInfo;

public class NoteInfoState {
    private NoteInfo noteInfo;
    private boolean flag;

    public NoteInfoState(NoteInfo noteInfo, boolean flag) {
        this.noteInfo = noteInfo;
        this.flag = flag;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
