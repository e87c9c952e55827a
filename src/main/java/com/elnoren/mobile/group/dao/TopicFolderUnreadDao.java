/*
 * Keeps each user's topic-folder unread state in SQLite, in a table whose name is the fixed prefix
 * followed by the uid. getInstance caches one DAO per uid in a static map, and building a DAO
 * creates that user's table before any query runs. findByFolderId reads one row by folder_id and
 * turns it into a message through MAPPER. saveMessage tries an update first and inserts only when
 * no row matched. toContentValues and MAPPER mirror each other over the same five columns, with
 * the boolean stored as 1 or 0.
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
import com.elnoren.core.dao.TableDefinition;
import com.elnoren.mobile.database.MainDao;
import com.elnoren.mobile.group.TopicFolderUnreadMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-user record of the topic folders: when each folder's topics were last seen and whether its
 * unread reminder was turned off. Each user has an own table, "topic_folder_unread" + uid.
 */
public class TopicFolderUnreadDao extends MainDao {

    /**
     * Created lazily on the first getInstance call and touched only inside the synchronized
     * getInstance, so only under the class lock.
     */
    private static Map<String, TopicFolderUnreadDao> instances;

    private final String uid;

    /**
     * The class lock stops two callers with the same uid from each building a DAO. The application
     * context is passed instead of the caller's context.
     */
    public synchronized static TopicFolderUnreadDao getInstance(Context context, String uid) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        TopicFolderUnreadDao dao = instances.get(uid);
        if (dao == null) {
            dao = new TopicFolderUnreadDao(context.getApplicationContext(), uid);
            instances.put(uid, dao);
        }
        return dao;
    }

    private TopicFolderUnreadDao(Context context, String uid) {
        super(context);
        this.uid = uid;
        SQLiteDatabase database = mainDatabase.getWritableDatabase();
        // Runs once per uid per process because of the cache. The per-uid name is passed along
        // with the column definition, so each user gets an own table.
        DbTableHelper.createTable(database, new UnreadTable(), getTableName());
    }

    public TopicFolderUnreadMessage findByFolderId(String folderId) {
        SQLiteDatabase database = mainDatabase.getReadableDatabase();
        // folderId is bound as a selection argument rather than joined into the SQL.
        Cursor cursor = database.query(getTableName(), null, "folder_id = ?", new String[]{folderId},
                null, null, null);
        return get(cursor, MAPPER);
    }

    /**
     * Updates the folder's row if there is one, else inserts it; true when a row was written.
     */
    public synchronized boolean saveMessage(TopicFolderUnreadMessage message) {
        SQLiteDatabase database = mainDatabase.getWritableDatabase();
        ContentValues values = toContentValues(message);
        // An existing row for the folder is overwritten with all five values, so the insert below
        // runs only for a new folder. For example, saving folder f1 twice leaves one row, and the
        // second call returns true from the update. The method is synchronized, so another save on
        // this DAO cannot slip in between the update and the insert.
        int updated = database.update(getTableName(), values, "folder_id = ?",
                new String[]{message.getFolderId()});
        if (updated > 0) {
            return true;
        }
        // insert returns -1 on failure, so false means neither the update nor the insert wrote a
        // row.
        return database.insert(getTableName(), null, values) != -1;
    }

    private ContentValues toContentValues(TopicFolderUnreadMessage message) {
        ContentValues values = new ContentValues();
        values.put("uid", message.getUid());
        values.put("group_id", message.getGroupId());
        values.put("folder_id", message.getFolderId());
        values.put("last_update_time", message.getLastUpdateTime());
        // MAPPER reads back only exactly 1 as true; any other stored number means the reminder is
        // on.
        values.put("cancel_remind", message.isCancelUnreadMsgRemind() ? 1 : 0);
        return values;
    }

    private String getTableName() {
        // No separator is added: uid u42 gives the table topic_folder_unreadu42.
        return UnreadTable.TABLE_NAME + uid;
    }

    private static final RowMapper<TopicFolderUnreadMessage> MAPPER = new AbstractRowMapper<TopicFolderUnreadMessage>() {
        @Override
        public TopicFolderUnreadMessage mapRow(Cursor c) throws SQLiteException {
            TopicFolderUnreadMessage message = new TopicFolderUnreadMessage();
            message.setUid(getString(c, "uid"));
            message.setGroupId(getString(c, "group_id"));
            message.setFolderId(getString(c, "folder_id"));
            message.setLastUpdateTime(getLong(c, "last_update_time"));
            message.setCancelUnreadMsgRemind(getInt(c, "cancel_remind") == 1);
            return message;
        }
    };

    private static class UnreadTable extends TableDefinition {
        static final String TABLE_NAME = "topic_folder_unread";
        static final String[] columns = {"uid", "group_id", "folder_id", "last_update_time", "cancel_remind"};
        static final String[] columnTypes = {" text", " text", " text", " integer", " integer"};

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return columns;
        }

        @Override
        public String[] getColumnTypes() {
            return columnTypes;
        }
    }
}
