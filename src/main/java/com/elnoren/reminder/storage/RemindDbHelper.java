/*
 * Creates and migrates the SQLite database RemindDB, which holds reminders and their image
 * attachments. onCreate builds the version-8 schema directly by running, in order, the same
 * statements as the upgrade steps. A fresh install and an upgraded one therefore end with the same
 * columns.
 */
package com.elnoren.reminder.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RemindDbHelper extends SQLiteOpenHelper {

    public RemindDbHelper(Context context) {
        // Schema version 8; raising it runs onUpgrade with the old number, so a new change needs
        // both a new onUpgrade step and the same statement in onCreate.
        super(context, "RemindDB", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table RemindTable (remindId  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "remindContent  text,"
                + "createTime  INTEGER,"
                + "happenTime  INTEGER,"
                + "remindTime INTEGER"
                + ")");
        // Columns are added by ALTER after creation so their order matches that of upgraded
        // databases.
        db.execSQL("alter table RemindTable add isRead INTEGER  default 1");
        db.execSQL("alter table RemindTable add noteJsonString text");
        db.execSQL("alter table RemindTable add redFlag INTEGER  default 0");
        db.execSQL("alter table RemindTable add account text");
        db.execSQL("alter table RemindTable add needNoti INTEGER  default 0");
        db.execSQL("create table imageAttTable (imageId  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "reminderId  INTEGER,"
                + "position  INTEGER,"
                + "localUrl  text,"
                + "romoteUrl  text"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative ifs, not else-ifs: a database at version 3 runs every step from 4
        // to 8, each adding what its version introduced.
        if (oldVersion < 2) {
            db.execSQL("create table RemindTable (remindId  INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "remindContent  text,"
                    + "createTime  INTEGER,"
                    + "happenTime  INTEGER,"
                    + "remindTime INTEGER"
                    + ")");
        }
        if (oldVersion < 3) {
            // Rows already present take the column defaults, so after these steps old reminders
            // read isRead 1, redFlag 0 and needNoti 0.
            db.execSQL("alter table RemindTable add isRead INTEGER  default 1");
        }
        if (oldVersion < 4) {
            db.execSQL("alter table RemindTable add noteJsonString text");
        }
        if (oldVersion < 5) {
            db.execSQL("alter table RemindTable add redFlag INTEGER  default 0");
        }
        if (oldVersion < 6) {
            db.execSQL("alter table RemindTable add account text");
        }
        if (oldVersion < 7) {
            db.execSQL("alter table RemindTable add needNoti INTEGER  default 0");
        }
        if (oldVersion < 8) {
            db.execSQL("create table imageAttTable (imageId  INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "reminderId  INTEGER,"
                    + "position  INTEGER,"
                    + "localUrl  text,"
                    + "romoteUrl  text"
                    + ")");
        }
    }
}
