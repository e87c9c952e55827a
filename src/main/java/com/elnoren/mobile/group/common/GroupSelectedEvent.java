/*
 * Carries the clicked title-bar view id and the group selected at that moment, posted by
 * GroupTitleBar.
 */
package com.elnoren.mobile.group.common;

import com.elnoren.mobile.note.NoteGroup;

/**
 * 标题栏按钮点击事件
 */

public class GroupSelectedEvent {
	private int id;
	private NoteGroup group;
	
	public GroupSelectedEvent(int id, NoteGroup group){
		this.id = id;
		this.group = group;
	}

	public int getId() {
		return id;
	}

	public NoteGroup getGroup() {
		return group;
	}
}
