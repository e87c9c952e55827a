/*
 * Stores and reads ResControl rows in the main database's resControl table through one shared
 * instance. The constructor makes sure the table exists before any query runs. replaceAll swaps
 * the whole table's contents, and findByCataId reads one row back through controlMapper, whose
 * column names match those written by toValues.
 */
package com.elnoren.mobile.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.database.MainDao;
import com.elnoren.mobile.resource.ResControl;

import java.util.List;

public class ResControlDao extends MainDao {
	/**
	 * Maps the cursor's current row to a ResControl; the usableUrl column feeds setUsable, the
	 * same pairing toValues writes.
	 */
	private final RowMapper<ResControl> controlMapper = new AbstractRowMapper() {
		@Override
		public Object mapRow(Cursor cursor) throws SQLiteException {
			return readControl(cursor);
		}

		public ResControl readControl(Cursor cursor) throws SQLiteException {
			ResControl control = new ResControl();
			control.setAccountKey(getString(cursor, "accountKey"));
			control.setCataid(getString(cursor, "cataId"));
			control.setCataName(getString(cursor, "cataName"));
			control.setAvailable(getInt(cursor, "available"));
			control.setLoginId(getInt(cursor, "loginId"));
			control.setLoginUrl(getString(cursor, "loginUrl"));
			control.setNeedLogin(getInt(cursor, "needLogin"));
			control.setOtherConfig(getString(cursor, "otherConfig"));
			control.setUsable(getString(cursor, "usableUrl"));
			return control;
		}
	};

	private static ResControlDao instance;

	private ResControlDao(Context context) {
		super(context);
		// Runs when the single instance is built, so later reads and writes find the table in
		// place.
		DbTableHelper.ensureTable(mainDatabase.getWritableDatabase(), new ResControlTable(), "resControl");
	}

	public static ResControlDao getInstance(Context context) {
		if (instance == null) {
			synchronized (ResourceStore.class) {
				if (instance == null) {
					// Keeps the application context rather than the caller's, so the shared
					// instance does not hold on to a shorter-lived context.
					instance = new ResControlDao(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private ContentValues toValues(ResControl res) {
		ContentValues cv = new ContentValues();
		cv.put("accountKey", res.getAccountKey());
		cv.put("available", res.getAvailable());
		cv.put("cataId", res.getCataid());
		cv.put("cataName", res.getCataName());
		cv.put("loginId", res.getLoginId());
		cv.put("loginUrl", res.getLoginUrl());
		cv.put("needLogin", res.getNeedLogin());
		cv.put("otherConfig", res.getOtherConfig());
		cv.put("usableUrl", res.getUsable());
		return cv;
	}

	public void replaceAll(List<ResControl> controlList) {
		SQLiteDatabase db = mainDatabase.getWritableDatabase();
		// The delete and every insert share one transaction: if any step throws, endTransaction
		// runs without setTransactionSuccessful and the old rows stay. An empty list leaves the
		// table empty.
		db.beginTransaction();
		try {
			db.delete("resControl", null, null);
			for (ResControl res : controlList) {
				db.insert("resControl", null, toValues(res));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ResControl findByCataId(String cataId) {
		SQLiteDatabase readableDb = mainDatabase.getWritableDatabase();
		Cursor cursor = readableDb.query("resControl", ResControlTable.columnNames,
				"cataId = ?", new String[] {cataId}, null, null, null);
		ResControl control = null;
		// Only the first matching row is mapped; any further rows with the same cataId are
		// ignored, and no match returns null.
		if (cursor != null && cursor.moveToNext()) {
			control = controlMapper.mapRow(cursor);
		}
		cursor.close();
		return control;
	}
}
