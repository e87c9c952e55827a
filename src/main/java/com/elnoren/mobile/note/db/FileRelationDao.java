/*
 * Keeps a file_relation table that links a remote url, a local path and two object ids for a file,
 * served through one shared instance. Each lookup queries a single column and passes the cursor
 * with rowMapper to the inherited get. Each update rewrites all five columns of the rows whose key
 * column equals the key taken from the passed object. toContentValues and rowMapper hold the same
 * field-to-column mapping: crc goes to object_id, objectid to object_id2, and suffix to file_type.
 */
package com.elnoren.mobile.note.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.database.FileDao;
import com.elnoren.mobile.note.bean.FileRelation;

public class FileRelationDao extends FileDao {

    private static FileRelationDao instance;

    private FileRelationDao(Context context) {
        super(context);
    }

    /**
     * Holds the application context, so the shared instance does not keep the screen it was
     * created from alive.
     */
    public static synchronized FileRelationDao getInstance(Context context) {
        if (instance == null) {
            instance = new FileRelationDao(context.getApplicationContext());
        }
        return instance;
    }

    public FileRelation queryByUrl(String url) {
        return get(fileDatabase.getReadableDb().query("file_relation", null, "url=?", new String[]{url}, null, null, null), rowMapper);
    }

    public FileRelation queryByLocalPath(String localPath) {
        return get(fileDatabase.getReadableDb().query("file_relation", null, "local_path=?", new String[]{localPath}, null, null, null), rowMapper);
    }

    /**
     * The crc value is matched against the object_id column, not object_id2.
     */
    public FileRelation queryByCrc(String crc) {
        return get(fileDatabase.getReadableDb().query("file_relation", null, "object_id=?", new String[]{crc}, null, null, null), rowMapper);
    }

    /**
     * The argument is matched against object_id2, the column that setObjectid fills.
     */
    public FileRelation queryByObjectId(String objectid2) {
        return get(fileDatabase.getReadableDb().query("file_relation", null, "object_id2=?", new String[]{objectid2}, null, null, null), rowMapper);
    }

    /**
     * True when at least one row with that local path was removed.
     */
    public boolean deleteByLocalPath(String localPath){
        SQLiteDatabase writableDatabase = fileDatabase.getWritableDb();
        return writableDatabase.delete("file_relation","local_path=?",new String[]{localPath})>0;
    }

    public boolean insertRelation(FileRelation fileRelation) {
        return fileDatabase.getWritableDb().insert("file_relation", null, toContentValues(fileRelation)) > 0;
    }

    /**
     * Overwrites the url, both object ids and file_type as well, not only the changed fields;
     * returns true if any row matched the local path.
     */
    public boolean updateByLocalPath(FileRelation fileRelation) {
        return fileDatabase.getWritableDb().update("file_relation",toContentValues(fileRelation),"local_path=?",new String[]{fileRelation.getLocalPath()})>0;
    }

    /**
     * Finds rows by the crc value in object_id, and every column, including url and local_path,
     * takes the passed object's values.
     */
    public boolean updateByCrc(FileRelation fileRelation) {
        return fileDatabase.getWritableDb().update("file_relation",toContentValues(fileRelation),"object_id=?",new String[]{fileRelation.getCrc()})>0;
    }

    public boolean updateByObjectId(FileRelation fileRelation) {
        return fileDatabase.getWritableDb().update("file_relation",toContentValues(fileRelation),"object_id2=?",new String[]{fileRelation.getObjectid()})>0;
    }

    public boolean updateByUrl(FileRelation fileRelation) {
        return fileDatabase.getWritableDb().update("file_relation",toContentValues(fileRelation),"url=?",new String[]{fileRelation.getUrl()})>0;
    }

    private ContentValues toContentValues(FileRelation fileRelation) {
        ContentValues values = new ContentValues();
        values.put("url", fileRelation.getUrl());
        values.put("local_path", fileRelation.getLocalPath());
        values.put("object_id", fileRelation.getCrc());
        values.put("object_id2", fileRelation.getObjectid());
        values.put("file_type", fileRelation.getSuffix());
        return values;
    }

    /**
     * Rebuilds a FileRelation from the five named columns, the inverse of toContentValues.
     */
    public static final RowMapper<FileRelation> rowMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return fromCursor(cursor);
        }

        public FileRelation fromCursor(Cursor cursor) throws SQLiteException {
            FileRelation fileRelation = new FileRelation();
            fileRelation.setUrl(getString(cursor, "url"));
            fileRelation.setLocalPath(getString(cursor, "local_path"));
            fileRelation.setCrc(getString(cursor, "object_id"));
            fileRelation.setObjectid(getString(cursor, "object_id2"));
            fileRelation.setSuffix(getString(cursor, "file_type"));
            return fileRelation;
        }
    };
}
