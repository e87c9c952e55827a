/*
 * Keeps one message-tip row per user and group in the tb_group_message_tip table of the main
 * database. Each row holds the group's BBS id, a last update time and a suppress flag. The
 * constructor asks DbTableHelper to create the table before any other call, and every read maps
 * rows through MAPPER. Reads and writes select by user id and group id using the two selection
 * strings at the end of the class, always binding the user id first.
 */
package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.database.MainDao;

import java.util.List;

public class GroupMessageTipDao extends MainDao {
    private static volatile GroupMessageTipDao instance;

    /**
     * Double-checked lazy singleton built from the application context, so it holds no Activity.
     * The field is volatile.
     */
    public static GroupMessageTipDao getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupMessageTipDao.class) {
                if (instance == null) {
                    instance = new GroupMessageTipDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public as well as used by getInstance, so direct construction gives a
     * separate instance. Each construction opens the writable database to create the table.
     */
    public GroupMessageTipDao(Context context) {
        super(context);
        //创建表
        SQLiteDatabase database = mainDatabase.getWritableDatabase();
        DbTableHelper.createTable(database, new GroupMessageTipTable(), "tb_group_message_tip");
    }

    /**
     * Maps all five fields to their column names; insert and update both use it.
     */
    private ContentValues toContentValues(GroupMessageTip groupMessageTip) {
        ContentValues values = new ContentValues();
        values.put("user_id", groupMessageTip.getUserId());
        values.put("group_id", groupMessageTip.getGroupId());
        values.put("group_bbs_id", groupMessageTip.getGroupBBSId());
        values.put("last_update_time", groupMessageTip.getLastUpdateTime());
        values.put("suppress_tip", groupMessageTip.getSuppressTip());
        return values;
    }

    /**
     * These single-column value sets let the two targeted updates change one field and leave the
     * rest as stored.
     */
    private ContentValues updateTimeValues(long lastUpdateTime) {
        ContentValues values = new ContentValues();
        values.put("last_update_time", lastUpdateTime);
        return values;
    }
    private ContentValues suppressTipValues(int suppressTip) {
        ContentValues values = new ContentValues();
        values.put("suppress_tip", suppressTip);
        return values;
    }

    public List<GroupMessageTip> listByUserId(String userId) {
        SQLiteDatabase database = mainDatabase.getReadableDatabase();
        Cursor cursor = database.query("tb_group_message_tip", null, getUserIdSelection()
                , new String[]{userId}, null, null, null);
        // The cursor is handed to MainDao's query helper together with MAPPER.
        return query(cursor, MAPPER);
    }

    /**
     * Returns the first matching row or null. A mapping exception is printed and also yields null,
     * and the cursor is closed in both cases.
     */
    public GroupMessageTip findByUserAndGroup(String userId, String groupId) {
        GroupMessageTip resultMessageTip = null;
        SQLiteDatabase database = mainDatabase.getReadableDatabase();
        Cursor cursor = database.query("tb_group_message_tip", null, getUserGroupSelection()
                , new String[]{userId, groupId}, null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                resultMessageTip = MAPPER.mapRow(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultMessageTip;
    }

    /**
     * True when at least one row matches. An exception while counting is dropped silently and
     * reads as false.
     */
    public boolean exists(String userId, String groupId) {
        boolean exists = false;
        SQLiteDatabase database = mainDatabase.getReadableDatabase();
        Cursor cursor = database.query("tb_group_message_tip", null, getUserGroupSelection()
                , new String[]{userId, groupId}, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Returns the number of rows removed; exceptions reach the caller.
     */
    public int deleteByUserAndGroup(String userId, String groupId) {
        int result = mainDatabase.getWritableDatabase().delete("tb_group_message_tip"
                , getUserGroupSelection(), new String[]{userId, groupId});
        return result;
    }

    /**
     * Returns the new row id, or -1 when SQLite reports a failure. No existence check is made, so
     * callers choose between insert and update, for example via exists.
     */
    public long insert(GroupMessageTip groupMessageTip) {
        SQLiteDatabase database = mainDatabase.getWritableDatabase();
        long id = database.insert("tb_group_message_tip"
                , null, toContentValues(groupMessageTip));
        return id;
    }

    /**
     * Rewrites all five columns of the row that matches the record's own user id and group id.
     * Returns the number of rows changed, 0 when none matches.
     */
    public int update(GroupMessageTip groupMessageTip) {
        SQLiteDatabase database = mainDatabase.getWritableDatabase();
        int result = database.update("tb_group_message_tip"
                , toContentValues(groupMessageTip)
                , getUserGroupSelection(), new String[]{groupMessageTip.getUserId(), groupMessageTip.getGroupId()});
        return result;
    }

    public int updateLastUpdateTime(String userId, String groupId, long lastUpdateTime) {
        SQLiteDatabase database = mainDatabase.getWritableDatabase();
        int result = database.update("tb_group_message_tip"
                , updateTimeValues(lastUpdateTime)
                , getUserGroupSelection(), new String[]{userId, groupId});
        return result;
    }

    /**
     * Unlike the other writes, this one catches exceptions: it prints them and returns 0, the same
     * value as when no row matches.
     */
    public int updateSuppressTip(String userId, String groupId, int suppressTip) {
        int result = 0;
        try {
            SQLiteDatabase database = mainDatabase.getWritableDatabase();
            result = database.update("tb_group_message_tip"
                    , suppressTipValues(suppressTip)
                    , getUserGroupSelection(), new String[]{userId, groupId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads columns by name through AbstractRowMapper's getters, so the column order in the table
     * does not matter.
     */
    public static final RowMapper<GroupMessageTip> MAPPER = new AbstractRowMapper<GroupMessageTip>() {
        @Override
        public GroupMessageTip mapRow(Cursor c) throws SQLiteException {
            return mapTip(c);
        }

        public GroupMessageTip mapTip(Cursor c) throws SQLiteException {
            GroupMessageTip messageTip = new GroupMessageTip();
            messageTip.setUserId(getString(c, "user_id"));
            messageTip.setGroupId(getString(c, "group_id"));
            messageTip.setGroupBBSId(getString(c, "group_bbs_id"));
            messageTip.setLastUpdateTime(getLong(c, "last_update_time"));
            messageTip.setSuppressTip(getInt(c, "suppress_tip"));
            return messageTip;
        }
    };

    /**
     * Has one placeholder, bound to the user id for the per-user listing.
     */
    public String getUserIdSelection() {
        return "user_id = ? ";
    }

    /**
     * Has two placeholders, and every caller binds the user id first and the group id second.
     */
    public String getUserGroupSelection() {
        return "user_id = ? AND group_id = ? ";
    }
}
