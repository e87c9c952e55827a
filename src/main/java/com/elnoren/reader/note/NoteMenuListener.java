/*
 * Callbacks through which the note menu reports its changes to the owner.
 */
package com.elnoren.reader.note;

public interface NoteMenuListener {
	public void onPageStateChanged(int state);
	public void onLinkTypeChanged(int linkType);
	public void onMenuToggled();
	public void onNoteDeleted();
}
