package com.elnoren.core.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads query results through a RowMapper. Each method takes the cursor over and closes it; a
 * null cursor (a provider that could not answer) reads as no rows.
 */
public class BaseDao {

    public <T> List<T> query(Cursor cursor, RowMapper<T> mapper) {
        List<T> list = new ArrayList<T>();
        query(list, cursor, mapper);
        return list;
    }

    /**
     * Adds every row of the cursor to list.
     */
    public <T> void query(List<T> list, Cursor cursor, RowMapper<T> mapper) {
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(mapper.mapRow(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The first row, or null if there is none.
     */
    public <T> T get(Cursor cursor, RowMapper<T> mapper) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Whether the cursor has at least one row.
     */
    public boolean exist(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The first column of the first row, or null if there is no row.
     */
    public String queryForString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
