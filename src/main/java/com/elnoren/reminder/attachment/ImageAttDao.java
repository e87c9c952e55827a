/*
 * Stores and reads image attachment rows in the imageAttTable SQLite table through a
 * RemindDbHelper built from the given Context. Every method opens its own database handle and
 * closes it before returning, so calls share no open connection and can be made in any order. Rows
 * are tied to a reminder through the reminderId column, which the bulk delete and the query filter
 * on, while imageId identifies a single row.
 */
package com.elnoren.reminder.attachment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.storage.RemindDbHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageAttDao {
    private RemindDbHelper dbHelper;
    private Context context;

    public ImageAttDao(Context context) {
        dbHelper = new RemindDbHelper(context);
        this.context = context;
    }

    /**
     * Does nothing for a null or empty list. Otherwise it inserts each item through insert,
     * opening and closing the database once per item, and discards the returned row ids.
     */
    public void insertAll(List<AttImage> list){
        if(list==null || list.size()<=0){
            return;
        }
        for (AttImage l :
                list) {
            insert(l);
        }
    }

    /**
     * Copies the four non-key fields into column values, leaving imageId for the database to
     * assign, and returns the new row id narrowed to int. SQLiteDatabase.insert reports failure as
     * -1, which is passed back unchanged.
     */
    public int insert(AttImage image){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("reminderId",image.getReminderId());
        cv.put("position",image.getPosition());
        cv.put("localUrl",image.getLocalUrl());
        cv.put("romoteUrl",image.getRomoteUrl());
        Long id = db.insert("imageAttTable",null,cv);
        db.close();
        return new Long(id).intValue();
    }

    /**
     * Removes the single row with this imageId. The id is passed as a bound string argument rather
     * than being spliced into the SQL.
     */
    public void deleteByImageId(int imageId){

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String condition = "imageId = ?";
        db.delete("imageAttTable",condition,new String[]{imageId+""});
        db.close();
    }

    /**
     * Removes every image row attached to the given reminder. A reminder with no images leaves the
     * table unchanged.
     */
    public void deleteByReminderId(int reminderId){

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String condition = "reminderId = ?";
        db.delete("imageAttTable",condition,new String[]{reminderId+""});
        db.close();
    }

    /**
     * 添加关联
     */
    public int insertImage(AttImage image) {

        // Writes the same four columns as insert and derives its return value the same way,
        // including -1 on failure.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("reminderId", image.getReminderId());
        cv.put("position", image.getPosition());
        cv.put("localUrl", image.getLocalUrl());
        cv.put("romoteUrl", image.getRomoteUrl());
        Long id = db.insert("imageAttTable", null, cv);
        db.close();
        return new Long(id).intValue();
    }

    /**
     * Returns null, not an empty list, when no row matches, because the list is created only when
     * the cursor count is above zero, so callers must check for null. Each matching row becomes
     * one AttImage built from all five columns. No sort order is given, so the order of rows is
     * whatever the database returns.
     */
    public List<AttImage> queryByReminderId(int reminderId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"imageId","reminderId","position","localUrl","romoteUrl"
        };
        String selection = "reminderId = ?";
        String[] selectionArgs = {reminderId+""};
        Cursor cursor = db.query(
                "imageAttTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                null               // The sort order
        );
        List<AttImage> list = null;
        if(cursor.getCount()>0){
            list = new ArrayList<AttImage>();
        }
        while (cursor.moveToNext()){
            int imageId = cursor.getInt(
                    cursor.getColumnIndex("imageId"));
            int rid = cursor.getInt(
                    cursor.getColumnIndex("reminderId"));
            int position = cursor.getInt(
                    cursor.getColumnIndex("position"));
            String localUrl = cursor.getString(
                    cursor.getColumnIndex("localUrl"));
            String romoteUrl = cursor.getString(
                    cursor.getColumnIndex("romoteUrl"));
            AttImage image = new AttImage(imageId,rid,position,localUrl,romoteUrl);
            list.add(image);
        }
        // The cursor is closed before the database it reads from.
        cursor.close();
        db.close();
        return list;
    }
}
