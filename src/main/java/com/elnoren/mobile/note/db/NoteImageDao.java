/*
 * Stores image records in the note_imgs table through a single shared instance, keyed by the id
 * column, which maps to the image's code. Rows become NoteImage objects through noteImageMapper
 * and are written back with toContentValues, which covers the same columns. Several operations
 * come in pairs: one opens a database through noteDatabase, and an InDb twin works on a database
 * handle the caller passes in. saveNoteImage and saveNoteImageInDb first check by code whether the
 * row exists, then update or insert, and inserts fill in a missing file time from the file at
 * local_path.
 */
package com.elnoren.mobile.note.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.database.NoteDao;
import com.elnoren.mobile.note.NoteImage;

import java.io.File;
import java.util.List;

public class NoteImageDao extends NoteDao {
    /**
     * Lazily created singleton returned by getInstance.
     */
    private static NoteImageDao instance;
    private NoteImageDao(Context appContext) {
        super(appContext);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; it keeps only the
     * application context.
     */
    public synchronized static NoteImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Converts one note_imgs row into a NoteImage by column name, covering the same columns
     * toContentValues writes.
     */
    public static final RowMapper<NoteImage> noteImageMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toNoteImage(cursor);
        }

        public NoteImage toNoteImage(Cursor cursor) throws SQLiteException {
            NoteImage noteImage = new NoteImage();
            noteImage.setCode(getString(cursor, "id"));
            noteImage.setImgUrl(getString(cursor, "img_url"));
            noteImage.setLitimg(getString(cursor, "litimg"));
            noteImage.setWidth(getInt(cursor, "width"));
            noteImage.setHeight(getInt(cursor, "height"));
            noteImage.setLitWidth(getInt(cursor, "lit_width"));
            noteImage.setLitHeight(getInt(cursor, "lit_height"));
            noteImage.setLocalPath(getString(cursor, "local_path"));
            noteImage.setLocalFileTime(getLong(cursor, "local_file_time"));
            return noteImage;
        }
    };

    /**
     * Returns every image row, without any user filter or ordering.
     */
    public List<NoteImage> getAllNoteImages() {
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        Cursor cursor = db.query(getTableName(), null, null, null, null, null, null);
        return query(cursor, noteImageMapper);
    }

    public NoteImage getNoteImageByCode(String code) {
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        Cursor cursor = db.query(
                getTableName(),
                null, getCodeWhereClause(), new String[] { code }, null, null, null);
        return get(cursor, noteImageMapper);
    }

    /**
     * Uses the caller's database handle; a null handle returns null without querying.
     */
    public NoteImage getNoteImageByCodeInDb(String code, SQLiteDatabase db) {
        if (db == null) {
            return null;
        }
        Cursor cursor = db.query(
                getTableName(), 
                null, getCodeWhereClause(), new String[] { code }, null, null, null);
        return get(cursor, noteImageMapper);
    }

    /**
     * Looks up an image by exact local file path instead of by code.
     */
    public NoteImage getNoteImageByLocalPath(String localPath) {
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        Cursor cursor = db.query(
                getTableName(), 
                null, "local_path =?", new String[] { localPath }, null, null, null);
        return get(cursor, noteImageMapper);
    }

    /**
     * Deletes by code and reports whether at least one row was removed.
     */
    public boolean deleteNoteImage(String code) {
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        int num = db.delete(getTableName(), getCodeWhereClause(),
                                new String[] { code });
        return num > 0;
    }

    /**
     * Deletes every image row and always reports true.
     */
    public boolean clearNoteImages() {
        SQLiteDatabase db = noteDatabase.getWriteDatabase();
        db.delete(getTableName(), null, null);
        return true;
    }

    public boolean updateNoteImage(NoteImage noteImage) {
        SQLiteDatabase db = noteDatabase.getWriteDatabase();
        int num = db.update(getTableName(), toContentValues(noteImage),
                                getCodeWhereClause(), new String[] { noteImage.getCode() });
        return num > 0;
    }

    /**
     * Same update as updateNoteImage but on the caller's handle; a null handle returns false.
     */
    public boolean updateNoteImageInDb(NoteImage noteImage, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        int num = db.update(getTableName(), toContentValues(noteImage),
                getCodeWhereClause(), new String[] { noteImage.getCode() });
        return num > 0;
    }

    public boolean insertNoteImage(NoteImage noteImage) {
        SQLiteDatabase db = noteDatabase.getWriteDatabase();
        // A zero file time with a non-empty path is filled from the file's last-modified time, but
        // only when the path is an existing regular file.
        if ((noteImage.getLocalFileTime() == 0) && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File file = new File(noteImage.getLocalPath());
            if (file.isFile()) {
                noteImage.setLocalFileTime(file.lastModified());
            }
        }
        long id = db.insert(getTableName(), null, toContentValues(noteImage));
        return id > 0;
    }

    /**
     * Mirrors insertNoteImage on the caller's handle; a null handle returns false before anything
     * is inserted.
     */
    public boolean insertNoteImageInDb(NoteImage noteImage, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        if ((noteImage.getLocalFileTime() == 0) && !TextUtils.isEmpty(noteImage.getLocalPath())) {
            File file = new File(noteImage.getLocalPath());
            if (file.isFile()) {
                noteImage.setLocalFileTime(file.lastModified());
            }
        }
        long id = db.insert(getTableName(), null, toContentValues(noteImage));
        return id > 0;
    }

    /**
     * All or nothing: the transaction commits only if every insert returns a row id. Unlike
     * insertNoteImage, no file times are filled in.
     */
    public boolean insertNoteImages(List<NoteImage> noteImages) {
        SQLiteDatabase db = noteDatabase.getWriteDatabase();
        db.beginTransaction();
        long rowId;
        boolean asExpected = true;
        for (NoteImage noteImage : noteImages) {
            rowId = db.insert(getTableName(), null, toContentValues(noteImage));
            // The first failure stops the loop, and ending without success rolls back the rows
            // already inserted; an empty list returns true.
            if (rowId <= 0) {
                asExpected = false;
                break;
            }
        }
        if (asExpected) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return asExpected;
    }

    /**
     * Concatenation turns the code into text for the existence check; an existing row is updated,
     * otherwise a new one is inserted.
     */
    public boolean saveNoteImage(NoteImage noteImage) {
        boolean exists = existsNoteImage(noteImage.getCode() + "");
        return exists ? updateNoteImage(noteImage) : insertNoteImage(noteImage);
    }

    /**
     * Same choice as saveNoteImage, with the existence check, update and insert all on the
     * caller's handle.
     */
    public boolean saveNoteImageInDb(NoteImage noteImage, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        boolean exists = existsNoteImageInDb(noteImage.getCode() + "", db);
        return exists ? updateNoteImageInDb(noteImage, db) : insertNoteImageInDb(noteImage, db);
    }

    private ContentValues toContentValues(NoteImage noteImage) {
        ContentValues values = new ContentValues();
        values.put("id", noteImage.getCode());
        values.put("img_url", noteImage.getImgUrl());
        values.put("litimg", noteImage.getLitimg());
        values.put("width", noteImage.getWidth());
        values.put("height", noteImage.getHeight());
        values.put("lit_width", noteImage.getLitWidth());
        values.put("lit_height", noteImage.getLitHeight());
        values.put("local_path", noteImage.getLocalPath());
        values.put("local_file_time", noteImage.getLocalFileTime());
        return values;
    }

    /**
     * An empty or null code returns false without querying.
     */
    public boolean existsNoteImage(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        SQLiteDatabase db = noteDatabase.getReadDatabase();
        Cursor cursor = db.query(
                getTableName(), 
                null,
                getCodeWhereClause(), 
                new String[] { code }, null, null, null);
        return exist(cursor);
    }

    /**
     * Checks on the caller's handle; unlike the other InDb methods, it has no null check on db.
     */
    public boolean existsNoteImageInDb(String code, SQLiteDatabase db) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        Cursor cursor = db.query(
                getTableName(), 
                null,
                getCodeWhereClause(), 
                new String[] { code }, null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return "note_imgs";
    }

    private String getCodeWhereClause() {
        return "id = ?";
    }
}
