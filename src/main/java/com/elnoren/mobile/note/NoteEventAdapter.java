/*
 * No-op implementations of the note event callbacks, so a listener can subclass this and override
 * only the notifications it needs, such as note updates or loading changes.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.group.NotifyFrom;

public class NoteEventAdapter {

    public void onChanged() {

    }

    public void onNoteUpdated(NoteInfo note) {

    }

    public void onNoteUpdatedFrom(NoteInfo note, NotifyFrom from) {

    }

    public void onLoadingChanged(boolean loading) {

    }

    public void onLoadingChangedFrom(boolean loading, NotifyFrom from) {

    }

    public void onResultFrom(boolean result, NotifyFrom from, NoteInfo info) {

    }
}
