/*
 * Reads and writes the category, profile and body tables through one MessageCenterDbHelper, which
 * opens the database on the first call and reuses it afterwards. Each public method gets the
 * database, runs one insert, query, update or delete, and catches any exception, prints it and
 * returns a default. That default is 0 for writes and counts, null for single-row lookups and an
 * empty or partly filled list for list queries. Queries map each row into a MessageCategory,
 * MessageProfile or MessageBody by column name. Categories are located by id plus unit id, and
 * profiles by id plus uid.
 */
package com.elnoren.mobile.messagecenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.messagecenter.MessageCenterContract.MessageBodyColumns;
import com.elnoren.mobile.messagecenter.MessageCenterContract.MessageCategoryColumns;
import com.elnoren.mobile.messagecenter.MessageCenterContract.MessageProfileColumns;

import java.util.ArrayList;
import java.util.List;

import static com.elnoren.mobile.messagecenter.MessageCenterContract.TABLE_BODY;
import static com.elnoren.mobile.messagecenter.MessageCenterContract.TABLE_CATEGORY;
import static com.elnoren.mobile.messagecenter.MessageCenterContract.TABLE_PROFILE;

public class MessageCenterDao {
    /**
     * SQLiteOpenHelper caches the open database, so the repeated getWritableDatabase and
     * getReadableDatabase calls below reuse one connection rather than reopening the file.
     */
    private MessageCenterDbHelper dbHelper;

    public MessageCenterDao(Context context) {
        dbHelper = new MessageCenterDbHelper(context);
    }

    /** 分类表操作接口 **/
    public long insertCategory(MessageCategory category) {
        // Stays 0 for a null category or a thrown exception. Otherwise it takes insert's result,
        // which is the new row's _id, or -1 when SQLite rejects the row.
        long result = 0;
        if (null == category) return result;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MessageCategoryColumns.COLUMN_ID, category.getId());
            values.put(MessageCategoryColumns.COLUMN_NAME, category.getName());
            values.put(MessageCategoryColumns.COLUMN_NEED_LOGIN, category.getNeedLogin());
            values.put(MessageCategoryColumns.COLUMN_UNIT_ID, category.getUnitId());
            // No unique constraint covers id and unit_id, so inserting the same category twice
            // adds a second row, and queryCategory then returns whichever row SQLite yields first.
            result = db.insert(TABLE_CATEGORY, MessageCategoryColumns.COLUMN_ID, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public MessageCategory queryCategory(int categoryId, String unitId) {
        MessageCategory result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The int id is bound as text, e.g. "7". The id column has INTEGER affinity, so SQLite
            // converts the argument to 7 before comparing and a stored 7 still matches.
            String selection = MessageCategoryColumns.COLUMN_ID + " = ? " + "AND " + MessageCategoryColumns.COLUMN_UNIT_ID + " = ? ";
            String[] selectionArgs = {categoryId + "", unitId };
            cursor = db.query(TABLE_CATEGORY, MessageCategoryColumns.PROJECTION, selection, selectionArgs, null, null, null);
            // The loop breaks after mapping the first row. If several rows match, only the first
            // is used; if none match, result stays null.
            while (cursor.moveToNext()) {
                MessageCategory category = new MessageCategory();
                category.setId(cursor.getInt(cursor.getColumnIndex(MessageCategoryColumns.COLUMN_ID)));
                category.setName(cursor.getString(cursor.getColumnIndex(MessageCategoryColumns.COLUMN_NAME)));
                category.setNeedLogin(cursor.getInt(cursor.getColumnIndex(MessageCategoryColumns.COLUMN_NEED_LOGIN)));
                category.setUnitId(cursor.getString(cursor.getColumnIndex(MessageCategoryColumns.COLUMN_UNIT_ID)));
                result = category;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when mapping a row throws.
            if (null != cursor) cursor.close();
        }
        return result;
    }

    public List<MessageCategory> queryCategoriesByUnit(String unitId) {
        // Never reassigned, so the method never returns null. If an exception is thrown midway,
        // the caller gets the rows mapped before it.
        List<MessageCategory> result = new ArrayList<MessageCategory>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = MessageCategoryColumns.COLUMN_UNIT_ID + " = ? ";
            String[] selectionArgs = {unitId};
            cursor = db.query(TABLE_CATEGORY, MessageCategoryColumns.PROJECTION, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                MessageCategory category = new MessageCategory();
                category.setId(cursor.getInt(cursor.getColumnIndex(MessageCategoryColumns.COLUMN_ID)));
                category.setName(cursor.getString(cursor.getColumnIndex(MessageCategoryColumns.COLUMN_NAME)));
                category.setNeedLogin(cursor.getInt(cursor.getColumnIndex(MessageCategoryColumns.COLUMN_NEED_LOGIN)));
                category.setUnitId(cursor.getString(cursor.getColumnIndex(MessageCategoryColumns.COLUMN_UNIT_ID)));
                result.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }
        return result;
    }

    /**
     * Returns how many rows changed. Nothing is inserted, so 0 means no stored row had this id and
     * unit id, or the call failed. A null category throws inside the try and also yields 0.
     */
    public int updateCategory(MessageCategory category) {
        int result = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MessageCategoryColumns.COLUMN_ID, category.getId());
            values.put(MessageCategoryColumns.COLUMN_NAME, category.getName());
            values.put(MessageCategoryColumns.COLUMN_NEED_LOGIN, category.getNeedLogin());
            values.put(MessageCategoryColumns.COLUMN_UNIT_ID, category.getUnitId());
            // The row is found by the category's own id and unit id, which are then written back
            // unchanged, so this call cannot move a category to another id or unit.
            String whereClause = MessageCategoryColumns.COLUMN_ID + " = ? " + "AND " + MessageCategoryColumns.COLUMN_UNIT_ID + " = ? ";
            String[] whereArgs = {category.getId() + "", category.getUnitId()};
            result = db.update(TABLE_CATEGORY, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes every category row of one unit. Profiles and bodies with those category ids stay in
     * their own tables.
     */
    public int deleteCategoriesByUnit(String unitId) {
        int result = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = MessageCategoryColumns.COLUMN_UNIT_ID + " = ? ";
            String[] whereArgs = {unitId};
            result = db.delete(TABLE_CATEGORY, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /** 缩略信息表操作接口 **/
    public long insertProfile(MessageProfile profile) {
        // Stays 0 for a null profile or an exception. Otherwise it holds the new _id, or -1 if
        // SQLite rejects the row.
        long result = 0;
        if (null == profile) return result;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MessageProfileColumns.COLUMN_ID, profile.getId());
            values.put(MessageProfileColumns.COLUMN_UID, profile.getUid());
            values.put(MessageProfileColumns.COLUMN_CATA_ID, profile.getCataid());
            values.put(MessageProfileColumns.COLUMN_TYPE_ID, profile.getTypeid());
            values.put(MessageProfileColumns.COLUMN_TYPE_NAME, profile.getTypename());
            values.put(MessageProfileColumns.COLUMN_TITLE, profile.getTitle());
            values.put(MessageProfileColumns.COLUMN_SENDER, profile.getSender());
            values.put(MessageProfileColumns.COLUMN_SENDER_NAME, profile.getSendername());
            values.put(MessageProfileColumns.COLUMN_SEND_TIME, profile.getSendtime());
            values.put(MessageProfileColumns.COLUMN_END_TIME, profile.getEndtime());
            values.put(MessageProfileColumns.COLUMN_UPDATE_TIME, profile.getUpdatetime());
            values.put(MessageProfileColumns.COLUMN_DESCRIPTION, profile.getDescription());
            values.put(MessageProfileColumns.COLUMN_BODY, profile.getBody());
            values.put(MessageProfileColumns.COLUMN_LOGO_IMG, profile.getLogoimg());
            values.put(MessageProfileColumns.COLUMN_INVALID, profile.getInvaild());
            values.put(MessageProfileColumns.COLUMN_UNREAD, profile.getUnread());
            // All sixteen columns are always put, so the null-column hack never applies. Nothing
            // stops a second row with the same id and uid.
            result = db.insert(TABLE_PROFILE, MessageProfileColumns.COLUMN_ID, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first row whose id and uid both match, or null when none does or the query
     * throws.
     */
    public MessageProfile queryProfile(String id, String uid) {
        MessageProfile result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = MessageProfileColumns.COLUMN_ID + " = ? " + "AND " + MessageProfileColumns.COLUMN_UID + " = ? ";
            // id is already a String, so appending "" changes only a null id, which becomes the
            // text "null" and matches only rows storing that text.
            String[] selectionArgs = {id + "", uid};
            cursor = db.query(TABLE_PROFILE, MessageProfileColumns.PROJECTION, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                MessageProfile message = new MessageProfile();
                message.setId(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_ID)));
                message.setUid(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_UID)));
                message.setCataid(cursor.getInt(cursor.getColumnIndex(MessageProfileColumns.COLUMN_CATA_ID)));
                message.setTypeid(cursor.getInt(cursor.getColumnIndex(MessageProfileColumns.COLUMN_TYPE_ID)));
                message.setTypename(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_TYPE_NAME)));
                message.setTitle(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_TITLE)));
                message.setSender(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_SENDER)));
                message.setSendername(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_SENDER_NAME)));
                // The three time columns are INTEGER in the table and are read back as long, so
                // values beyond the int range survive the round trip.
                message.setSendtime(cursor.getLong(cursor.getColumnIndex(MessageProfileColumns.COLUMN_SEND_TIME)));
                message.setEndtime(cursor.getLong(cursor.getColumnIndex(MessageProfileColumns.COLUMN_END_TIME)));
                message.setUpdatetime(cursor.getLong(cursor.getColumnIndex(MessageProfileColumns.COLUMN_UPDATE_TIME)));
                message.setDescription(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_DESCRIPTION)));
                message.setBody(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_BODY)));
                message.setLogoimg(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_LOGO_IMG)));
                message.setInvaild(cursor.getInt(cursor.getColumnIndex(MessageProfileColumns.COLUMN_INVALID)));
                message.setUnread(cursor.getInt(cursor.getColumnIndex(MessageProfileColumns.COLUMN_UNREAD)));
                result = message;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }
        return result;
    }
    
    /**
     * Lists one user's profiles in one category. An exception partway through returns the profiles
     * mapped so far.
     */
    public List<MessageProfile> queryProfilesByCataAndUid(int cataId, String uid) {
        List<MessageProfile> result = new ArrayList<MessageProfile>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = MessageProfileColumns.COLUMN_CATA_ID + " = ? " + "AND " + MessageProfileColumns.COLUMN_UID + " = ? ";
            String[] selectionArgs = {cataId + "", uid};
            // Newest first: a profile with send_time 2000 comes before one with 1500. The order
            // among rows with equal send_time is left to SQLite.
            String sort = MessageProfileColumns.COLUMN_SEND_TIME + " DESC";
            cursor = db.query(TABLE_PROFILE, MessageProfileColumns.PROJECTION, selection, selectionArgs, null, null, sort);
            while (cursor.moveToNext()) {
                MessageProfile message = new MessageProfile();
                message.setId(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_ID)));
                message.setUid(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_UID)));
                message.setCataid(cursor.getInt(cursor.getColumnIndex(MessageProfileColumns.COLUMN_CATA_ID)));
                message.setTypeid(cursor.getInt(cursor.getColumnIndex(MessageProfileColumns.COLUMN_TYPE_ID)));
                message.setTypename(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_TYPE_NAME)));
                message.setTitle(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_TITLE)));
                message.setSender(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_SENDER)));
                message.setSendername(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_SENDER_NAME)));
                message.setSendtime(cursor.getLong(cursor.getColumnIndex(MessageProfileColumns.COLUMN_SEND_TIME)));
                message.setEndtime(cursor.getLong(cursor.getColumnIndex(MessageProfileColumns.COLUMN_END_TIME)));
                message.setUpdatetime(cursor.getLong(cursor.getColumnIndex(MessageProfileColumns.COLUMN_UPDATE_TIME)));
                message.setDescription(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_DESCRIPTION)));
                message.setBody(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_BODY)));
                message.setLogoimg(cursor.getString(cursor.getColumnIndex(MessageProfileColumns.COLUMN_LOGO_IMG)));
                message.setInvaild(cursor.getInt(cursor.getColumnIndex(MessageProfileColumns.COLUMN_INVALID)));
                message.setUnread(cursor.getInt(cursor.getColumnIndex(MessageProfileColumns.COLUMN_UNREAD)));
                result.add(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }
        return result;
    }
    
    /**
     * Rows are matched on the message id and the user id, so another user's copy of the same
     * message is left as it is.
     */
    public int updateProfile(MessageProfile profile) {
        // Every column is overwritten from the object's getters, so to change only the unread
        // flag, pass a profile loaded in full, for example one from queryProfile. The return value
        // counts the changed rows, and 0 means nothing matched.
        int result = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MessageProfileColumns.COLUMN_ID, profile.getId());
            values.put(MessageProfileColumns.COLUMN_UID, profile.getUid());
            values.put(MessageProfileColumns.COLUMN_CATA_ID, profile.getCataid());
            values.put(MessageProfileColumns.COLUMN_TYPE_ID, profile.getTypeid());
            values.put(MessageProfileColumns.COLUMN_TYPE_NAME, profile.getTypename());
            values.put(MessageProfileColumns.COLUMN_TITLE, profile.getTitle());
            values.put(MessageProfileColumns.COLUMN_SENDER, profile.getSender());
            values.put(MessageProfileColumns.COLUMN_SENDER_NAME, profile.getSendername());
            values.put(MessageProfileColumns.COLUMN_SEND_TIME, profile.getSendtime());
            values.put(MessageProfileColumns.COLUMN_END_TIME, profile.getEndtime());
            values.put(MessageProfileColumns.COLUMN_UPDATE_TIME, profile.getUpdatetime());
            values.put(MessageProfileColumns.COLUMN_DESCRIPTION, profile.getDescription());
            values.put(MessageProfileColumns.COLUMN_BODY, profile.getBody());
            values.put(MessageProfileColumns.COLUMN_LOGO_IMG, profile.getLogoimg());
            values.put(MessageProfileColumns.COLUMN_INVALID, profile.getInvaild());
            values.put(MessageProfileColumns.COLUMN_UNREAD, profile.getUnread());
            String whereClause = MessageProfileColumns.COLUMN_ID + " = ? AND " + MessageProfileColumns.COLUMN_UID + " = ?";
            String[] whereArgs = {profile.getId() + "", profile.getUid()};
            result = db.update(TABLE_PROFILE, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches on cata_id alone, so the profiles of every uid in that category are removed. Body
     * rows need deleteBodiesByCate as a separate call.
     */
    public int deleteProfilesByCata(int cataId) {
        int result = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = MessageProfileColumns.COLUMN_CATA_ID + " = ? ";
            String[] whereArgs = {cataId + ""};
            result = db.delete(TABLE_PROFILE, whereClause, whereArgs);
        } catch (Exception e) {
             e.printStackTrace();
        }
        return result;
    }

    public int deleteAllProfiles() {
        int result = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where clause deletes every row, and delete then returns how many rows it
            // removed.
            result = db.delete(TABLE_PROFILE, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long countProfiles() {
        long result = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // COUNT(id) skips rows whose id is NULL, so the total can be below the table's row
            // count. The alias c is the name getColumnIndex looks up below.
            String sql = "SELECT COUNT(" + MessageProfileColumns.COLUMN_ID + ") c FROM " + TABLE_PROFILE ;
            cursor = db.rawQuery(sql, null);
            // An aggregate query returns a single row, so the loop body runs once. getInt reads
            // the count and widens it into the long result.
            while (cursor.moveToNext()) {
                result = cursor.getInt(cursor.getColumnIndex("c"));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }
        return result;
    }

    /** 消息列表body项表操作接口 **/
    public long insertBody(MessageBody body) {
        // Stays 0 for a null body or an exception. Otherwise it holds the new _id, or -1 on
        // rejection.
        long result = 0;
        if (null == body) return result;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MessageBodyColumns.COLUMN_CATE_ID, body.getCateId());
            values.put(MessageBodyColumns.COLUMN_MSG_ID, body.getMsgId());
            values.put(MessageBodyColumns.COLUMN_TYPE_ID, body.getTypeId());
            values.put(MessageBodyColumns.COLUMN_BODY, body.getBody());
            // msg_id is not unique, so storing the same message twice adds a second row, and
            // queryBody returns the first one SQLite yields.
            result = db.insert(TABLE_BODY, MessageBodyColumns.COLUMN_MSG_ID, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up a body by message id alone, ignoring cate_id and type_id. Returns null when no row
     * matches or the query throws.
     */
    public MessageBody queryBody(String msgId) {
        MessageBody result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = MessageBodyColumns.COLUMN_MSG_ID + " = ? ";
            // A null msgId becomes the text "null" here, so it matches only rows that store that
            // text.
            String[] selectionArgs = {msgId + ""};
            cursor = db.query(TABLE_BODY, MessageBodyColumns.PROJECTION, selection, selectionArgs, null ,null, null);
            while (cursor.moveToNext()) {
                MessageBody body = new MessageBody();
                body.setCateId(cursor.getInt(cursor.getColumnIndex(MessageBodyColumns.COLUMN_CATE_ID)));
                body.setMsgId(cursor.getString(cursor.getColumnIndex(MessageBodyColumns.COLUMN_MSG_ID)));
                body.setTypeId(cursor.getInt(cursor.getColumnIndex(MessageBodyColumns.COLUMN_TYPE_ID)));
                body.setBody(cursor.getString(cursor.getColumnIndex(MessageBodyColumns.COLUMN_BODY)));
                result = body;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }
        return result;
    }

    /**
     * Deletes every body of one category and returns the number removed. Profile rows in the same
     * category are left for deleteProfilesByCata.
     */
    public int deleteBodiesByCate(int cateId) {
        int result = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = MessageBodyColumns.COLUMN_CATE_ID +" = ? ";
            String[] whereArgs = {cateId + ""};
            result = db.delete(TABLE_BODY, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
