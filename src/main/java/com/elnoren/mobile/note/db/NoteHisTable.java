/*
 * Defines the note_his table as note2's sixteen columns plus thread_info as a seventeenth text
 * column. Indexes and upgrade behaviour are inherited from Note2Table unchanged.
 */
package com.elnoren.mobile.note.db;

//笔记历史记录表

public class NoteHisTable extends Note2Table {
    public static final String HIS_TABLE_NAME = "note_his";
    public static final String THREAD_INFO = "thread_info";

    public static final String[] HIS_COLUMNS = {ID, TITLE, LOCAL_ID, NOTEBOOK_LOCAL_ID, CONTENT, VERSION_CODE, EDIT_STATUS, STICK, TYPE, USER_ID, CREATE_TIME, UPDATE_TIME, QUOTE_INFO, TRANS_INFO, ATTACHMENT, SORT, THREAD_INFO};

    /**
     * Matches the parent's types, with one more text entry at the end for THREAD_INFO.
     */
    public static final String[] HIS_COLUMN_TYPES = {" integer", " text", " text", " text", " text", " integer", " integer", " integer", " integer", " text", " integer", " integer", " text", " text", " text", " text", " text"};

    @Override
    public String[] getColumns() {
        return HIS_COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return HIS_COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return HIS_TABLE_NAME;
    }

}
