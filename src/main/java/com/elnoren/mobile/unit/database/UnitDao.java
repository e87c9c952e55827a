/*
 * Reads and writes UnitInfo rows in the local unit table through one shared instance. Writes turn
 * a unit into ContentValues with toContentValues, and reads map cursor rows back with ROW_MAPPER.
 * Both directions use the column names from UnitTable, so they must stay in step. Database handles
 * come from the dbHelper inherited from MainDao, and cursors are handed to its get and exist
 * helpers.
 */
package com.elnoren.mobile.unit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.database.MainDao;
import com.elnoren.mobile.unit.UnitInfo;

public class UnitDao extends MainDao {

    /**
     * Declared volatile so that the double-checked lazy creation in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile UnitDao instance;

    public static UnitDao getInstance(Context context) {
        if (instance == null) {
            synchronized (UnitDao.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's context, so the
                    // shared instance does not hold on to an activity.
                    instance = new UnitDao(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Inverse of toContentValues: allowJoin comes back true for any nonzero integer, which matches
     * the 1 or 0 that is written.
     */
    public static final RowMapper<UnitInfo> ROW_MAPPER = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return mapUnit(cursor);
        }

        public UnitInfo mapUnit(Cursor cursor) throws SQLiteException {
            UnitInfo unit = new UnitInfo();
            unit.setId(getString(cursor, UnitTable.COLUMN_ID));
            unit.setName(getString(cursor, UnitTable.COLUMN_NAME));
            unit.setDomain(getString(cursor, UnitTable.COLUMN_DOMAIN));
            unit.setDxfid(getString(cursor, UnitTable.COLUMN_DXFID));
            unit.setPid(getString(cursor, UnitTable.COLUMN_PID));
            unit.setAllianceName(getString(cursor, UnitTable.COLUMN_ALLIANCE_NAME));
            unit.setAllowJoin(getInt(cursor, UnitTable.COLUMN_ALLOW_JOIN) != 0);
            unit.setLoginType(getInt(cursor, UnitTable.COLUMN_LOGIN_TYPE));
            return unit;
        }
    };

    private UnitDao(Context context) {
        super(context);
    }

    public UnitInfo getFirstUnit() {
        // The query has no selection and no ordering, so SQLite decides which row comes first.
        Cursor cursor = dbHelper.getReadableDb().query(UnitTable.TABLE_NAME, null, null, null, null, null, null);
        return get(cursor, ROW_MAPPER);
    }

    public UnitInfo getUnitById(String id) {
        // The id is bound as an argument instead of being pasted into the SQL text.
        String selection = UnitTable.COLUMN_ID + " = ?";
        String[] selectionArgs = new String[] { id };
        Cursor cursor = dbHelper.getReadableDb().query(UnitTable.TABLE_NAME, null, selection, selectionArgs, null,
                null, null);
        return get(cursor, ROW_MAPPER);
    }

    public boolean insertUnit(UnitInfo unit) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so true means a row was
        // added.
        return dbHelper.getWritableDb().insert(UnitTable.TABLE_NAME, null, toContentValues(unit)) > 0;
    }

    public boolean updateUnit(UnitInfo unit) {
        String whereClause = UnitTable.COLUMN_ID + " = ?";
        String[] whereArgs = new String[] { unit.getId() };
        // True only if at least one row with the unit's id was changed. A unit that is not yet
        // stored gives false and is not inserted.
        return dbHelper.getWritableDb().update(UnitTable.TABLE_NAME, toContentValues(unit), whereClause, whereArgs) > 0;
    }

    public boolean existsUnit(String id) {
        String selection = UnitTable.COLUMN_ID + " = ?";
        String[] selectionArgs = new String[] { id };
        Cursor c = dbHelper.getReadableDb().query(UnitTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        return exist(c);
    }

    public boolean deleteUnit(String id) {
        String whereClause = UnitTable.COLUMN_ID + " = ?";
        String[] whereArgs = new String[] { id };
        return dbHelper.getWritableDb().delete(UnitTable.TABLE_NAME, whereClause, whereArgs) > 0;
    }

    public boolean deleteAllUnits() {
        // A delete with no where clause removes every row. The result is false when the table was
        // already empty.
        return dbHelper.getWritableDb().delete(UnitTable.TABLE_NAME, null, null) > 0;
    }

    private ContentValues toContentValues(UnitInfo unit) {
        ContentValues cv = new ContentValues();
        cv.put(UnitTable.COLUMN_ID, unit.getId());
        cv.put(UnitTable.COLUMN_NAME, unit.getName());
        cv.put(UnitTable.COLUMN_DOMAIN, unit.getDomain());
        cv.put(UnitTable.COLUMN_DXFID, unit.getDxfid());
        cv.put(UnitTable.COLUMN_PID, unit.getPid());
        cv.put(UnitTable.COLUMN_ALLIANCE_NAME, unit.getAllianceName());
        cv.put(UnitTable.COLUMN_ALLOW_JOIN, unit.isAllowJoin() ? 1 : 0);
        cv.put(UnitTable.COLUMN_LOGIN_TYPE, unit.getLoginType());
        return cv;
    }

}
