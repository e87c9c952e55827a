package com.elnoren.mobile.note;

/**
 * An entry of the note filter menus: a scope id (1 all, 4 all of a user, 8 particular, 10, 12
 * recommended, 21 mine) with its label. groupId names a group when the entry stands for one and
 * is null for the fixed entries.
 */
public class NoteGroup {

    private int id;
    private String name;
    private String groupId;

    public NoteGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroupId() {
        return groupId;
    }
}
