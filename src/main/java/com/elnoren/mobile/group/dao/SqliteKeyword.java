/*
 * Holds SQLite type and column-constraint keywords as string constants for building table SQL.
 */
package com.elnoren.mobile.group.dao;

import java.io.Serializable;

/**
 * 和sqlite相关的关键词
 */
public class SqliteKeyword implements Serializable {
    public static final String TEXT = "TEXT";
    public static final String INTEGER = "INTEGER";
    public static final String PRIMARY_KEY = "PRIMARY KEY";
    public static final String AUTOINCREMENT = "AUTOINCREMENT";
}
