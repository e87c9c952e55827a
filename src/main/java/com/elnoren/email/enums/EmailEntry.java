/*
 * Eight mailbox entry constants, each carrying an int code equal to its declaration order, 0
 * through 7.
 */
package com.elnoren.email.enums;

/**
 * 邮件入口
 */
public enum EmailEntry {
    INBOX(0), DRAFTBOX(1), DELETEBOX(2), JUNKBOX(3), SENTBOX(4), STARBOX(5), NOREADBOX(6), MINEFOLDER(7);

    int entry;

    EmailEntry(int entry ) {
        this.entry = entry;
    }

    public int getEntry() {
        return entry;
    }

}
