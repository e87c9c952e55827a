/*
 * Gives each contact DAO the process-wide contact database helper, reached through either of two
 * field names.
 */
package com.elnoren.mobile.database;

import android.content.Context;

import com.elnoren.core.dao.BaseDao;

/**
 * Base of the DAOs of the contacts database (ContactDatabaseManager).
 */
public class ContactDao extends BaseDao {

    protected final ContactDatabaseManager contactDatabase;
    /**
     * The same object as contactDatabase; both fields are set from one getInstance call.
     */
    protected final ContactDatabaseManager dbHelper;

    public ContactDao(Context context) {
        ContactDatabaseManager db = ContactDatabaseManager.getInstance(context);
        this.contactDatabase = db;
        this.dbHelper = db;
    }
}
