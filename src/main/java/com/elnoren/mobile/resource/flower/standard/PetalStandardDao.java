/*
 * Stores petal standard rows in SQLite through one shared DAO and reads them back as
 * PetalStandardValueItem objects. A row is identified by flower type, petal count and stage
 * together. save checks exists first and then calls update or insert. queryByType maps its cursor
 * rows through entryMapper. The instance is created lazily with double-checked locking, and the
 * write methods are synchronized on it.
 */
package com.elnoren.mobile.resource.flower.standard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.database.MainDao;
import com.elnoren.mobile.resource.flower.PetalStandardValueItem;

import java.util.List;

public class PetalStandardDao extends MainDao {

    /**
     * Volatile, so a thread that sees a non-null value from the unlocked check in getInstance also
     * sees a fully constructed DAO.
     */
    private static volatile PetalStandardDao instance = null;
    /**
     * Turns each cursor row into a PetalStandardValueItem; queryByType passes it to query so that
     * every row in the result goes through toItem.
     */
    private final RowMapper<PetalStandardValueItem> entryMapper = new AbstractRowMapper() {

        @Override
        public Object mapRow(Cursor c) throws SQLiteException {
            return toItem(c);
        }

        /**
         * 游标转换成Item
         */
        public PetalStandardValueItem toItem(Cursor c) throws SQLiteException {

            PetalStandardValueItem item = new PetalStandardValueItem();
            // Only six columns are read back; id and petalsImg are never copied into the item.
            item.setFlowerType(getInt(c, PetalStandardTable.COLUMN_FTYPE));
            item.setPetals(getInt(c, PetalStandardTable.COLUMN_PETALS));
            item.setStage(getInt(c, PetalStandardTable.COLUMN_STAGE));
            item.setSvalue(getInt(c, PetalStandardTable.COLUMN_SVALUE));
            item.setEvalue(getInt(c, PetalStandardTable.COLUMN_EVALUE));
            item.setPercentage(getInt(c, PetalStandardTable.COLUMN_PERCENTAGE));
            return item;
        }
    };

    /**
     * Private, so getInstance is the only way to get a DAO.
     */
    private PetalStandardDao(Context context) {
        super(context);
    }

    public static PetalStandardDao getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating a DAO.
        if (instance == null) {
            synchronized (PetalStandardDao.class) {
                if (instance == null) {
                    // Uses the application context so the singleton never keeps an activity alive;
                    // any context passed after the first call is ignored.
                    instance = new PetalStandardDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 保存花瓣标准对象，已存在则更新，否则插入
     */
    public synchronized boolean save(PetalStandardValueItem petalStandardItem) {
        // Because save is synchronized, the exists check and the write that follows cannot
        // interleave with other synchronized writes on this DAO; insert and update take the same
        // lock again without blocking.
        if (exists(petalStandardItem)) {
            return update(petalStandardItem);
        } else {
            return insert(petalStandardItem);
        }
    }

    /**
     * 是否存在
     */
    public boolean exists(PetalStandardValueItem item) {
        String whereClause = String.format("%s = ? and %s = ? and %s = ?",
                PetalStandardTable.COLUMN_FTYPE,
                PetalStandardTable.COLUMN_PETALS,
                PetalStandardTable.COLUMN_STAGE);

        // The key values are bound as string arguments, so flower type 3, 5 petals and stage 2
        // become {"3", "5", "2"}.
        String[] whereArgs = {"" + item.getFlowerType(), "" + item.getPetals(), "" + item.getStage()};
        Cursor c = mainDatabase.getReadableDb().query(PetalStandardTable.TABLE_NAME, null,
                whereClause, whereArgs, null, null, null);
        return exist(c);
    }

    /**
     * Runs an unfiltered query over the whole table and lets exist(c) decide the result.
     */
    public boolean hasAnyItem() {
        Cursor c = mainDatabase.getReadableDb().query(PetalStandardTable.TABLE_NAME, null,
                null, null, null, null, null);
        return exist(c);
    }

    /**
     * 是否存在任一指定类型的花朵标准
     */
    public boolean existsForTypes(int type1, int type2) {
        // The two ints are written straight into the clause, so types 1 and 2 give "ftype = 1 or
        // ftype = 2".
        String whereClause = String.format("%s = %s or %s = %s",
                PetalStandardTable.COLUMN_FTYPE,
                type1, PetalStandardTable.COLUMN_FTYPE, type2);

        Cursor c = mainDatabase.getReadableDb().query(PetalStandardTable.TABLE_NAME, null,
                whereClause, null, null, null, null);
        return exist(c);
    }

    /**
     * 添加花瓣标准记录
     */
    public synchronized boolean insert(PetalStandardValueItem item) {
        // SQLiteDatabase.insert returns the new row id, or -1 on error, so any failure gives
        // false.
        return mainDatabase.getWritableDb().insert(PetalStandardTable.TABLE_NAME, null, toContentValues(item)) > 0;
    }

    /**
     * 修改花瓣标准记录
     */
    public synchronized boolean update(PetalStandardValueItem item) {
        // Matches on the same three-column key as exists, so update and insert address the same
        // logical row.
        String selection = String.format(
                "%s = ? and %s = ? and %s = ?",
                PetalStandardTable.COLUMN_FTYPE,
                PetalStandardTable.COLUMN_PETALS,
                PetalStandardTable.COLUMN_STAGE
        );

        String[] selectionArgs = new String[]{
                item.getFlowerType() + "",
                item.getPetals() + "",
                item.getStage() + "",
        };

        int count = mainDatabase.getWritableDb().update(
                PetalStandardTable.TABLE_NAME,
                toContentValues(item),
                selection,
                selectionArgs);
        // False when no row carries this key; save only calls update after exists has reported a
        // match.
        return count > 0;
    }

    /**
     * 查询某种类型花朵的所有标准值
     */
    public List<PetalStandardValueItem> queryByType(int type) {
        String selection = PetalStandardTable.COLUMN_FTYPE + " = ? ";
        String[] selectionArgs = new String[]{type + ""};
        String pCloumn = PetalStandardTable.COLUMN_PETALS;
        String sCloumn = PetalStandardTable.COLUMN_STAGE;
        // Rows come back ordered by petal count, then by stage, both ascending.
        String orderBy = pCloumn + ", " + sCloumn;

        Cursor c = mainDatabase.getReadableDb().query(PetalStandardTable.TABLE_NAME, null,
                selection, selectionArgs, null, null, orderBy);
        return query(c, entryMapper);
    }

    /**
     * 删除某种类型花朵的所有标准值
     */
    public synchronized boolean deleteByType(String type) {
        // Takes the type as a String, unlike queryByType, and binds it unchanged as the argument.
        String selection = PetalStandardTable.COLUMN_FTYPE + " = ? ";
        String[] selectionArgs = new String[]{type};
        int count = mainDatabase.getWritableDb().delete(PetalStandardTable.TABLE_NAME, selection, selectionArgs);
        return count > 0;
    }

    /**
     * 删除所有
     */
    public synchronized boolean deleteAll() {
        // A null selection removes every row; the result is false when the table was already
        // empty.
        String selection = null;
        String[] selectionArgs = null;
        int count = mainDatabase.getWritableDb().delete(PetalStandardTable.TABLE_NAME, selection, selectionArgs);
        return count > 0;
    }

    /**
     * Writes the three key columns and the three value columns; id and petalsImg are left out.
     */
    private ContentValues toContentValues(PetalStandardValueItem item) {
        ContentValues values = new ContentValues();
        values.put(PetalStandardTable.COLUMN_PETALS, item.getPetals());
        values.put(PetalStandardTable.COLUMN_STAGE, item.getStage());
        values.put(PetalStandardTable.COLUMN_FTYPE, item.getFlowerType());
        values.put(PetalStandardTable.COLUMN_SVALUE, item.getSvalue());
        values.put(PetalStandardTable.COLUMN_EVALUE, item.getEvalue());
        values.put(PetalStandardTable.COLUMN_PERCENTAGE, item.getPercentage());
        return values;
    }

}
