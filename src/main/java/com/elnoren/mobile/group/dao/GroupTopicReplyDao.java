/*
 * Stores draft replies per topic in the main database, with one SQLite table per topic named
 * "group_topic_reply" plus the topic id. getInstance hands out one DAO per topic id, and its
 * constructor creates that topic's table. Rows inside the table are keyed by group id. save checks
 * exists first to choose between update and insert, and each write stamps the current time.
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

import java.util.HashMap;
import java.util.Map;

/**
 * 帖子暂存的评论
 */
public class GroupTopicReplyDao extends MainDao {


    private String topicId;

    /**
     * Created on the first getInstance call and only touched inside that synchronized method.
     */
    private static Map<String, GroupTopicReplyDao> instances;

    //使用synchronized
    public synchronized static GroupTopicReplyDao getInstance(Context context, String topicId) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        // Instances are cached per topic id and never removed, so the same topic always gets the
        // same DAO.
        GroupTopicReplyDao groupTopicReplyDao = instances.get(topicId);

        if (groupTopicReplyDao == null) {
            groupTopicReplyDao = new GroupTopicReplyDao(context, topicId);
            instances.put(topicId, groupTopicReplyDao);
        }

        return groupTopicReplyDao;
    }


    private GroupTopicReplyDao(Context context, String topicId) {
        super(context);
        this.topicId = topicId;
        SQLiteDatabase database = mainDatabase.getWritableDatabase();
        // Topic id "42" gives the table name "group_topic_reply42".
        DbTableHelper.createTable(database, new GroupTopicReplyTable(), getTableName());
    }


    /**
     * The cursor is handed with MAPPER to MainDao's get helper.
     */
    public Map<String,String> findByGroupId(String groupId) {
        SQLiteDatabase database = mainDatabase.getReadableDatabase();
        Cursor cursor = database.query(getTableName(), null, getGroupIdSelection()
                , new String[]{groupId}, null, null, null);
        return get(cursor,MAPPER);
    }

    /**
     * Returns false without deleting when no row exists for the group; otherwise returns true if
     * at least one row was removed.
     */
    public synchronized boolean delete(String groupId) {
        boolean result = false;
        if (exists(groupId)) {
            SQLiteDatabase database = mainDatabase.getWritableDatabase();
            result = database.delete(getTableName(), getGroupIdSelection(), new String[]{groupId}) > 0;
        }
        return result;
    }

    /**
     * Upserts on group id: an existing row is overwritten, otherwise a new one is inserted. Being
     * synchronized, on one instance the existence check and the write never interleave with
     * another save or delete.
     */
    public synchronized boolean save(String groupId, String replyContent,String atToPeopleUids,String files) {
        if (exists(groupId)) {
            return updateReply(groupId, replyContent,atToPeopleUids,files);
        } else {
            return insertReply(groupId, replyContent,atToPeopleUids,files);
        }

    }


    /**
     * True when SQLite returns a positive row id; SQLite returns -1 on failure.
     */
    private boolean insertReply(String groupId, String replyContent,String atToPeopleUid,String files) {
        long rowId = mainDatabase.getWritableDatabase().insert(getTableName(), null, toContentValues(groupId, replyContent,atToPeopleUid,files));
        return rowId > 0;
    }


    private boolean updateReply(String groupId, String replyContent,String atToPeopleUid,String files) {
        int rowId = mainDatabase.getWritableDatabase().update(getTableName(), toContentValues(groupId, replyContent,atToPeopleUid,files), getGroupIdSelection(), new String[]{groupId});
        return rowId > 0;
    }


    /**
     * The result comes from MainDao's exist helper, given the query cursor.
     */
    public boolean exists(String groupId) {
        SQLiteDatabase database = mainDatabase.getWritableDatabase();
        Cursor cursor = database.query(getTableName(), null, getGroupIdSelection(), new String[]{groupId}, null, null, null);
        return exist(cursor);
    }

    //得到内容里面的值
    private ContentValues toContentValues(String groupId, String replyContent,String atToPeopleUid,String files) {
        // The at-to uids go to the "atTo" column and the files string to "images". updateTime is
        // set from the clock on every insert and update.
        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("replyContent", replyContent);
        values.put("atTo", atToPeopleUid);
        values.put("images", files);
        values.put("updateTime", System.currentTimeMillis());
        return values;
    }

    private String getTableName() {
        return "group_topic_reply" + topicId;
    }

    private String getGroupIdSelection() {
        return "groupId = ?";
    }

    /**
     * Maps a row to a map whose four keys match the column names; updateTime is not included.
     */
    public static final RowMapper<Map<String,String>> MAPPER = new AbstractRowMapper<Map<String,String>>() {
        @Override
        public Map<String,String> mapRow(Cursor c) throws SQLiteException {
            return mapReply(c);
        }

        public Map<String,String> mapReply(Cursor c) throws SQLiteException {
            Map<String,String> reply = new HashMap<>();
            reply.put("groupId", getString(c, "groupId"));
            reply.put("replyContent", getString(c, "replyContent"));
            reply.put("atTo", getString(c, "atTo"));
            reply.put("images", getString(c, "images"));
            return reply;
        }
    };
}
