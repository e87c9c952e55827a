package com.elnoren.mobile.contacts;

import android.content.Context;

public class ContactManager {
    private static ContactManager instance;
    public static synchronized ContactManager getInstance(Context context) {
        if (instance == null) instance = new ContactManager();
        return instance;
    }
}
