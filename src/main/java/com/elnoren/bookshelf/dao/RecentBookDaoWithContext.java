/*
 * Subclass of the recents DAO whose insert, delete and hasBooks overrides call RecentBookDaoImpl
 * and return its results unchanged.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;

import com.elnoren.document.Book;
import com.google.inject.Inject;

public class RecentBookDaoWithContext extends RecentBookDaoImpl {
    @Inject
    private Context context;

    @Override
    public boolean insertBook(Book book) {
        boolean b = super.insertBook(book);

        return b;
    }

    @Override
    public boolean deleteBookById(String ssid) {
        boolean b = super.deleteBookById(ssid);

        return b;
    }

    @Override
    public boolean hasBooks() {
        return super.hasBooks();
    }

}
