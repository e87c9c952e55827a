/*
 * Hands out one shared helper for the contact database and names its four tables, which the
 * DatabaseHelper base creates on first open and upgrades, table by table, when VERSION rises.
 */
package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.TableDefinition;

import com.elnoren.mobile.contacts.dao.ContactDepartmentTable;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoTable;
import com.elnoren.mobile.contacts.dao.PersonGroupTable;
import com.elnoren.mobile.contacts.dao.PersonInGroupTable;

/**
 * The database file "mobile_contact.db".
 */
public class ContactDatabaseManager extends DatabaseHelper {

    /**
     * On a device holding an older version, raising this runs each table's onUpgrade, or adds its
     * missing columns when that returns false.
     */
    private static final int VERSION = 1;
    private static ContactDatabaseManager instance;

    private ContactDatabaseManager(Context context) {
        super(context, "mobile_contact.db", VERSION);
    }

    /**
     * Synchronized, so concurrent first calls build only one helper and every DAO shares one
     * SQLite connection pool.
     */
    public static synchronized ContactDatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The application context outlives any activity that passed its own context.
            instance = new ContactDatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected TableDefinition[] getTables() {
        // onCreate creates these tables in this order, one per entry.
        return new TableDefinition[]{
                new ContactDepartmentTable(),
                new ContactPersonInfoTable(),
                new PersonGroupTable(),
                new PersonInGroupTable()
        };
    }
}
