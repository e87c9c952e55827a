package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupFolder;

/**
 * One row of NoteGroupAdapter: a group or a group folder (the other one is null) at a sort
 * position. The sort stays with the row when the adapter swaps contents; rows order by ascending
 * sort.
 */
public class NoteItem implements Comparable<NoteItem> {

    private Integer sort;
    private Group group;
    private GroupFolder folder;

    public NoteItem(Integer sort, Group group, GroupFolder folder) {
        this.sort = sort;
        this.group = group;
        this.folder = folder;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public GroupFolder getFolder() {
        return folder;
    }

    public void setFolder(GroupFolder folder) {
        this.folder = folder;
    }

    @Override
    public int compareTo(NoteItem another) {
        return sort.compareTo(another.sort);
    }
}
