package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Turns the row the cursor stands on into one object. The DAO helpers move the cursor and close
 * it; a mapper only reads the current row.
 */
public interface RowMapper<T> {

    T mapRow(Cursor cursor) throws SQLiteException;
}
