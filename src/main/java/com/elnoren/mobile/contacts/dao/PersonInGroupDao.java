/*
 * Stores contacts together with their group in the PersonInGroup table, where a gid of 0 marks a
 * person outside any group and any other gid a grouped person. ROW_MAPPER maps a row's twenty-six
 * columns into a ContactPersonInfo, and toContentValues builds the same columns for writes. Single
 * inserts, updates and lookups by uid and gid also hand the person to ContactCache. The replace
 * methods first delete one side of the gid split and then batch-insert the new list; the
 * synchronized batch insert and delete share the instance lock.
 */
package com.elnoren.mobile.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.contacts.ContactCache;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.database.ContactDao;

import java.util.ArrayList;
import java.util.List;

public class PersonInGroupDao extends ContactDao {
    private static final String TAG = "SqlitePersonInGroupDao";

    /**
     * Builds a ContactPersonInfo from the current cursor row, reading each column by its
     * PersonInGroupTable name; gid and eachother are the fields here that ContactPersonInfoTable
     * does not have.
     */
    public static final RowMapper<ContactPersonInfo> ROW_MAPPER =
            new AbstractRowMapper() {
                @Override
                public Object mapRow(Cursor c) throws SQLiteException {
                    return toContactPersonInfo(c);
                }

                public ContactPersonInfo toContactPersonInfo(Cursor c) throws SQLiteException {
                    ContactPersonInfo cpi = new ContactPersonInfo();
                    cpi.setId(getInt(c, PersonInGroupTable.COLUMN_ID));
                    cpi.setUid(getString(c, PersonInGroupTable.COLUMN_UID));
                    cpi.setPuid(getString(c, PersonInGroupTable.COLUMN_PUID));
                    cpi.setFid(getString(c, PersonInGroupTable.COLUMN_FID));
                    cpi.setDxfid(getString(c, PersonInGroupTable.COLUMN_DXFID));
                    cpi.setPpfid(getString(c, PersonInGroupTable.COLUMN_PPFID));
                    cpi.setName(getString(c, PersonInGroupTable.COLUMN_NAME));
                    cpi.setNick(getString(c, PersonInGroupTable.COLUMN_NICK));
                    cpi.setCata(getInt(c, PersonInGroupTable.COLUMN_CATA));
                    cpi.setPhone(getString(c, PersonInGroupTable.COLUMN_PHONE));
                    cpi.setEmail(getString(c, PersonInGroupTable.COLUMN_EMAIL));
                    cpi.setFullpinyin(getString(c, PersonInGroupTable.COLUMN_FULLPINYIN));
                    cpi.setSimplepinyin(getString(c, PersonInGroupTable.COLUMN_SIMPLEPINYIN));
                    cpi.setDept(getString(c, PersonInGroupTable.COLUMN_DEPT));
                    cpi.setRights(getString(c, PersonInGroupTable.COLUMN_RIGHTS));
                    cpi.setPic(getString(c, PersonInGroupTable.COLUMN_PIC));
                    cpi.setType(getInt(c, PersonInGroupTable.COLUMN_TYPE));
                    cpi.setSex(getInt(c, PersonInGroupTable.COLUMN_SEX));
                    cpi.setStatus(getInt(c, PersonInGroupTable.COLUMN_STATUS));
                    cpi.setSchoolname(getString(c, PersonInGroupTable.COLUMN_SCHOOLNAME));
                    cpi.setTopsign(getInt(c, PersonInGroupTable.COLUMN_TOPSIGN));
                    cpi.setInsertTime(getLong(c, PersonInGroupTable.COLUMN_INSERT_TIME));
                    cpi.setAttentionTime(getLong(c, PersonInGroupTable.COLUMN_ATTENTION_TIME));
                    cpi.setAlias(getString(c, PersonInGroupTable.COLUMN_ALIAS));
                    cpi.setGid(getInt(c, PersonInGroupTable.COLUMN_GID));
                    cpi.setEachother(getInt(c, PersonInGroupTable.COLUMN_EACHOTHER));
                    return cpi;
                }
            };

    // 单例
    private static PersonInGroupDao instance;

    private PersonInGroupDao(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation of the one shared instance, keeping only the application context.
     */
    public static synchronized PersonInGroupDao getInstance(Context context) {
        if (instance == null) {
            instance = new PersonInGroupDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 通过分组标志获取Person数据
     *
     * @param noGroup true获取未分组数据(gid为0), false获取已分组数据
     */
    public List<ContactPersonInfo> getPersons(boolean noGroup) {
        SQLiteDatabase db = dbHelper.getReadableDb();

        Cursor cursor = null;
        // noGroup true selects rows whose gid is 0; false selects rows with any other gid.
        if (noGroup) {
            cursor =
                    db.query(PersonInGroupTable.TABLE_NAME, null, PersonInGroupTable.COLUMN_GID +
                            " = 0 ", null, null, null, null);
        } else {
            cursor =
                    db.query(PersonInGroupTable.TABLE_NAME, null, PersonInGroupTable.COLUMN_GID +
                            " != 0 ", null, null, null, null);
        }
        return query(cursor, ROW_MAPPER);
    }

    /**
     * 通过uid和gid查找person
     *
     * @param gid    分组id
     */
    public ContactPersonInfo getPersonByUidAndGid(String uid, int gid) {
        // Read from the database: the cache is keyed by uid only and keeps no gid, so it cannot
        // tell which group a person is in. The person found is cached.
        ContactPersonInfo person =
                get(dbHelper.getReadableDb().query(PersonInGroupTable.TABLE_NAME, null, PersonInGroupTable.COLUMN_UID +
                                "=? and " + PersonInGroupTable.COLUMN_GID + "=?",
                        new String[]{uid, gid + ""}, null, null, null), ROW_MAPPER);
        ContactCache.getInstance().cachePerson(person);
        return person;
    }

    /**
     * 插入person数据
     *
     * @return 返回true,false
     */
    public boolean insertPerson(ContactPersonInfo person) {
        // The cache is updated before the insert runs, so it holds the person even when the insert
        // returns false.
        ContactCache.getInstance().cachePerson(person);
        return dbHelper.getWritableDb().insert(PersonInGroupTable.TABLE_NAME, null, toContentValues(person)) > 0;
    }

    /**
     * 插入Person数据
     *
     * @return 列表为空时返回false, 否则返回true
     */
    public synchronized boolean insertPersons(List<ContactPersonInfo> persons) {
        // Null or empty input returns false without opening a transaction; otherwise the result is
        // true even when individual inserts fail.
        if (null == persons || persons.isEmpty()) {
            return false;
        }
        // 此处针对频繁insert使用事务处理方式
        SQLiteDatabase db = dbHelper.getWritableDb();
        // One transaction wraps the whole batch so the inserts are committed together rather than
        // one by one.
        db.beginTransaction();
        ContactPersonInfo person = null;
        for (int i = 0, len = persons.size(); i < len; i++) {
            person = persons.get(i);
            // Entries that are null or have an empty uid are skipped; each person's gid is written
            // as given and not checked against 0.
            if (null == person || TextUtils.isEmpty(person.getUid())) {
                continue;
            }
            db.insert(PersonInGroupTable.TABLE_NAME, null, toContentValues(person));
        }
        // Marking success before endTransaction commits every insert made in the loop.
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }


    /**
     * 根据分组标志替换同组数据.
     */
    public boolean replaceGroupedPersons(List<ContactPersonInfo> newPersons) {
        // Deletes every row with a nonzero gid and then inserts the new list; the two steps are
        // separate calls, so with an empty or null list the grouped rows are already gone when
        // false is returned, e.g. passing an empty list clears all grouped people.
        deletePersonsByGroupFlag(false);
        return insertPersons(newPersons);
    }

    /**
     * 根据分组标志替换分组外联系人数据.
     */
    public boolean replaceUngroupedPersons(List<ContactPersonInfo> newPersons) {
        // Same order for rows with gid 0: they are deleted first, then newPersons is inserted as a
        // batch.
        deletePersonsByGroupFlag(true);
        return insertPersons(newPersons);
    }

    /**
     * 根据Person对象更新person信息.
     *
     * @return 返回true,false
     */
    public boolean updatePerson(ContactPersonInfo person) {
        // The cache is updated before the database write; the where clause matches on uid only, so
        // every row with that uid, in every group, receives this person's values including its
        // gid.
        ContactCache.getInstance().cachePerson(person);
        return dbHelper.getWritableDb().update(PersonInGroupTable.TABLE_NAME, toContentValues(person),
                PersonInGroupTable.COLUMN_UID + "=?", new String[]{person.getUid()}) > 0;
    }

    /**
     * 保存Person数据.
     *
     * @return 返回true,false
     */
    public boolean savePerson(ContactPersonInfo person) {
        if (null == person) {
            return false;
        }

        // Existence is checked by uid and gid, but the update then matches by uid alone, e.g. a
        // person with gid 2 found in group 2 also overwrites that uid's row in group 5, setting
        // its gid to 2. With no matching row the person is inserted as a new row.
        if (this.getPersonByUidAndGid(person.getUid(), person.getGid()) != null) {
            return this.updatePerson(person);
        }
        return this.insertPerson(person);
    }

    /**
     * 删除person数据.
     */
    public boolean deletePerson(ContactPersonInfo person) {
        if (person == null) {
            return false;
        }
        // The int gid becomes the string argument, e.g. 3 becomes "3"; uid and puid are passed as
        // stored on the person.
        return deletePersonByIds(person.getUid(), person.getPuid(), person.getGid() + "");
    }


    /**
     * 根据条件删除person数据.
     *
     * @param puid            如果puid为空字符串,将不按该条件删除
     */
    public boolean deletePersonByIds(String uid, String puid, String gidStr) {
        // Builds the where clause from the non-empty ids and always ends with the gid condition.
        // With puid "p1", uid "u1" and gid "2" it produces "puid=? and uid=? and gid=? " with
        // arguments p1, u1, 2; with both ids empty it is just "gid=? ", which removes every row of
        // that group.
        StringBuilder whereClause = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(puid)) {
            whereClause.append(PersonInGroupTable.COLUMN_PUID).append("=? and ");
            args.add(puid);
        }
        if (!TextUtils.isEmpty(uid)) {
            whereClause.append(PersonInGroupTable.COLUMN_UID).append("=? and ");
            args.add(uid);
        }
        whereClause.append(PersonInGroupTable.COLUMN_GID).append("=? ");
        args.add(gidStr);
        // True only when at least one row was deleted.
        return dbHelper.getWritableDb().delete(PersonInGroupTable.TABLE_NAME, whereClause.toString(),
                args.toArray(new String[0])) > 0;
    }

    /**
     * 删除所有person数据.
     *
     * @return 返回true,false
     */
    public boolean deleteAllPersons() {
        // Removes every row with no filter and returns true whatever the count.
        dbHelper.getWritableDb().delete(PersonInGroupTable.TABLE_NAME, null, null);
        return true;
    }

    /**
     * 根据分组标志删除person数据
     *
     * @param noGroup true代表与分组无关,false代表在分组内的数据
     * @return 返回true,false
     */
    public synchronized boolean deletePersonsByGroupFlag(boolean noGroup) {
        // Synchronized on the same instance lock as insertPersons, so this delete cannot run while
        // a batch insert on this instance is in progress; the where clause is fixed text with no
        // arguments, and true is returned whatever is deleted.
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (noGroup) {
            db.delete(PersonInGroupTable.TABLE_NAME, PersonInGroupTable.COLUMN_GID + "=0", null);
        } else {
            db.delete(PersonInGroupTable.TABLE_NAME, PersonInGroupTable.COLUMN_GID + "!=0", null);
        }
        return true;
    }

    private ContentValues toContentValues(ContactPersonInfo person) {
        ContentValues vals = new ContentValues();
        // Writes the same twenty-six columns that ROW_MAPPER reads, including id, so the stored
        // row keeps the person's own id.
        vals.put(PersonInGroupTable.COLUMN_ID, person.getId());
        vals.put(PersonInGroupTable.COLUMN_UID, person.getUid());
        vals.put(PersonInGroupTable.COLUMN_PUID, person.getPuid());
        vals.put(PersonInGroupTable.COLUMN_FID, person.getFid());
        vals.put(PersonInGroupTable.COLUMN_DXFID, person.getDxfid());
        vals.put(PersonInGroupTable.COLUMN_PPFID, person.getPpfid());
        vals.put(PersonInGroupTable.COLUMN_NAME, person.getName());
        vals.put(PersonInGroupTable.COLUMN_NICK, person.getNick());
        vals.put(PersonInGroupTable.COLUMN_CATA, person.getCata());
        vals.put(PersonInGroupTable.COLUMN_PHONE, person.getPhone());
        vals.put(PersonInGroupTable.COLUMN_EMAIL, person.getEmail());
        vals.put(PersonInGroupTable.COLUMN_FULLPINYIN, person.getFullpinyin());
        vals.put(PersonInGroupTable.COLUMN_SIMPLEPINYIN, person.getSimplepinyin());
        vals.put(PersonInGroupTable.COLUMN_DEPT, person.getDept());
        vals.put(PersonInGroupTable.COLUMN_RIGHTS, person.getRights());
        vals.put(PersonInGroupTable.COLUMN_PIC, person.getPic());
        vals.put(PersonInGroupTable.COLUMN_TYPE, person.getType());
        vals.put(PersonInGroupTable.COLUMN_SEX, person.getSex());
        vals.put(PersonInGroupTable.COLUMN_STATUS, person.getStatus());
        vals.put(PersonInGroupTable.COLUMN_SCHOOLNAME, person.getSchoolname());
        vals.put(PersonInGroupTable.COLUMN_TOPSIGN, person.getTopsign());
        vals.put(PersonInGroupTable.COLUMN_INSERT_TIME, person.getInsertTime());
        vals.put(PersonInGroupTable.COLUMN_ATTENTION_TIME, person.getAttentionTime());
        vals.put(PersonInGroupTable.COLUMN_ALIAS, person.getAlias());
        vals.put(PersonInGroupTable.COLUMN_GID, person.getGid());
        vals.put(PersonInGroupTable.COLUMN_EACHOTHER, person.getEachother());
        return vals;
    }

}
