/*
 * Reads and writes PersonGroup rows through one shared instance built on the application context.
 * ROW_MAPPER copies six columns of a row into a PersonGroup, and toContentValues copies the same
 * six fields back out for writes. saveGroup combines getGroupById with updateGroup or insertGroup
 * to upsert by id, while insertGroups writes a batch inside one transaction.
 */
package com.elnoren.mobile.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.database.ContactDao;

import java.util.List;

public class PersonGroupDao extends ContactDao {

    /**
     * Maps the current cursor row to a PersonGroup; the column names read here are the same
     * strings as the PersonGroupTable constants, so renaming a column needs both places changed.
     */
    public static final RowMapper<PersonGroup> ROW_MAPPER =
            new AbstractRowMapper() {
                @Override
                public Object mapRow(Cursor c) throws SQLiteException {
                    return toPersonGroup(c);
                }

                public PersonGroup toPersonGroup(Cursor c) throws SQLiteException {
                    PersonGroup pg = new PersonGroup();
                    pg.setId(getInt(c, "id"));
                    pg.setName(getString(c, "name"));
                    pg.setCnt(getInt(c, "cnt"));
                    pg.setNorder(getInt(c, "norder"));
                    pg.setInserttime(getLong(c, "insert_time"));
                    pg.setUpdatetime(getLong(c, "update_time"));
                    return pg;
                }
            };

    // 单例
    private static PersonGroupDao instance;

    private PersonGroupDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads cannot each create an instance; the application context is kept
     * rather than the caller's, so the singleton does not keep a shorter-lived context such as an
     * activity alive.
     */
    public static synchronized PersonGroupDao getInstance(Context context) {
        if (PersonGroupDao.instance == null) {
            PersonGroupDao.instance = new PersonGroupDao(context.getApplicationContext());
        }
        return PersonGroupDao.instance;
    }

    /**
     * 获取联系人中所有group
     */
    public List<PersonGroup> getAllGroups() {
        // Passing null for every clause selects every column of every row with no ordering.
        return query(dbHelper.getReadableDb().query(PersonGroupTable.TABLE_NAME, null, null, null, null, null, null),
                ROW_MAPPER);
    }

    /**
     * 通过id查找group.
     */
    public PersonGroup getGroupById(int id) {
        return get(dbHelper.getReadableDb().query(PersonGroupTable.TABLE_NAME, null, PersonGroupTable.COLUMN_ID + "=?",
                new String[]{id + ""}, null, null, null), ROW_MAPPER);
    }

    /**
     * 插入组数据
     *
     * @return 返回true,false
     */
    public boolean insertGroup(PersonGroup group) {
        // SQLiteDatabase.insert returns the new row id, or -1 on error, so a positive result means
        // a row was written.
        return dbHelper.getWritableDb()
                       .insert(PersonGroupTable.TABLE_NAME, null, toContentValues(group)) > 0;
    }

    public boolean insertGroups(List<PersonGroup> grouplist) {
        // A null or empty list writes nothing and returns false; otherwise true is returned
        // whatever each insert yields.
        if (null == grouplist || grouplist.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.beginTransaction();
        for (PersonGroup group : grouplist) {
            // Null entries and groups whose id is 0 are skipped in the batch, a filter that
            // insertGroup does not apply.
            if (null != group && group.getId() != 0) {
                db.insert(PersonGroupTable.TABLE_NAME, null, toContentValues(group));
            }
        }
        // Marking the transaction successful before ending it commits all inserts of the batch
        // together.
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * 更新组数据
     *
     * @return 返回true,false
     */
    public boolean updateGroup(PersonGroup group) {
        return dbHelper.getWritableDb().update(PersonGroupTable.TABLE_NAME, toContentValues(group),
                PersonGroupTable.COLUMN_ID + "=?", new String[]{group.getId() + ""}) > 0;
    }

    /**
     * 保存组数据
     *
     * @return 返回true,false
     */
    public boolean saveGroup(PersonGroup group) {
        if (null == group) {
            return false;
        }

        // Upsert by id: an existing row is updated, otherwise a new row is inserted; the lookup
        // and the write are two separate database calls.
        if (this.getGroupById(group.getId()) != null) {
            return this.updateGroup(group);
        }
        return this.insertGroup(group);
    }

    /**
     * 删除所有组数据
     *
     * @return 返回true,false
     */
    public boolean deleteAllGroups() {
        // A null where clause removes every row; true is returned regardless of how many were
        // deleted.
        dbHelper.getWritableDb().delete(PersonGroupTable.TABLE_NAME, null, null);
        return true;
    }

    /**
     * 根据id删除组数据
     *
     * @return 返回true,false
     */
    public boolean deleteGroupById(String id) {
        // The id string is bound as given, and true is returned even when no row matched.
        dbHelper.getWritableDb().delete(PersonGroupTable.TABLE_NAME, PersonGroupTable.COLUMN_ID + "=?",
                new String[]{id});

        return true;
    }

    private ContentValues toContentValues(PersonGroup group) {
        ContentValues vals = new ContentValues();
        vals.put(PersonGroupTable.COLUMN_ID, group.getId());
        vals.put(PersonGroupTable.COLUMN_NAME, group.getName());
        vals.put(PersonGroupTable.COLUMN_CNT, group.getCnt());
        vals.put(PersonGroupTable.COLUMN_NORDER, group.getNorder());
        vals.put(PersonGroupTable.COLUMN_INSERT_TIME, group.getInserttime());
        vals.put(PersonGroupTable.COLUMN_UPDATE_TIME, group.getUpdatetime());
        return vals;
    }

}
