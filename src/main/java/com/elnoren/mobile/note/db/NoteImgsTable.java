/*
 * Defines the note_imgs table, whose nine columns describe a note image by its id, full and
 * thumbnail urls, both sets of sizes, local path and a local file timestamp. This class does not
 * override the upgrade hook, so whatever TableDefinition provides applies.
 */
package com.elnoren.mobile.note.db;

import com.elnoren.core.dao.TableDefinition;

/**
 * @Description:笔记内容图片表
 */
public class NoteImgsTable extends TableDefinition {
    public static final String TABLE_NAME = "note_imgs";
    /**
     * 图片id
     */
    public static final String ID = "id";
    /**
     * 图片地址
     */
    public static final String IMG_URL = "img_url";
    /**
     * 缩略图地址
     */
    public static final String LITIMG = "litimg";
    /**
     * 图片宽度
     */
    public static final String WIDTH = "width";
    /**
     * 图片高度
     */
    public static final String HEIGHT = "height";
    /**
     * 缩略图高度
     */
    public static final String LIT_HEIGHT = "lit_height";
    /**
     * 缩略图宽度
     */
    public static final String LIT_WIDTH = "lit_width";
    /**
     * 图片本地路径
     */
    public static final String LOCAL_PATH = "local_path";
    /**
     * 本地每张图片时间戳
     */
    public static final String LOCAL_FILE_TIME = "local_file_time";

    public static final String[] COLUMNS = {ID, IMG_URL, LITIMG, WIDTH, HEIGHT, LIT_HEIGHT, LIT_WIDTH, LOCAL_PATH, LOCAL_FILE_TIME};

    /**
     * Lists nine types in COLUMNS order. Unlike in note, note2 and note_book, ID here is text,
     * while the four size columns and the timestamp are integers.
     */
    public static final String[] COLUMN_TYPES = {" text", " text", " text", " integer",
            " integer", " integer", " integer", " text", " integer"};

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getIndexes() {
        return null;
    }
}
