/*
 * Extends the SQLite shelf DAO so that each delete first broadcasts the widget update action and
 * then runs the superclass delete. It adds helpers that build a Book from an ssid, a protocol and
 * a count before inserting, or that forward the same values to the superclass update. The context
 * is injected or, in the one-argument constructor, set to the application context. The
 * two-argument delete replaces the stored context with the one passed.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.content.Intent;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.google.inject.Inject;

/**
 * 小挂件数据更新到<code>ShelfDao</code>的拦截器
 *
 */
public class WidgetNotifyingShelfDao extends SqliteShelfDao {
    public static final String ACTION_WIDGET_UPDATE = "com.elnoren.widget.BookWidget_update";
    @Inject
    private Context context;
    public WidgetNotifyingShelfDao(){}
    public WidgetNotifyingShelfDao(Context context){
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean delete(String ssid) {
        Book book = new Book();
        book.ssid = ssid;
        // 通知小挂件更新状态
        Intent intent = new Intent();
        intent.setAction(ACTION_WIDGET_UPDATE);
        // The broadcast is sent before super.delete runs and is sent whether or not the delete
        // succeeds.
        context.sendBroadcast(intent);
        return super.delete(ssid);
    }

    @Override
    public boolean delete(String ssid, Context context) {
        // Overwrites the stored context, so later single-argument deletes broadcast through this
        // caller's context.
        this.context = context;
        Book book = new Book();
        book.ssid = ssid;
        // 通知小挂件更新状态
        Intent intent = new Intent();
        intent.setAction(ACTION_WIDGET_UPDATE);
        this.context.sendBroadcast(intent);
        return super.delete(ssid, this.context);
    }

    public void insertBook(Context context, String ssid, String protocol, int unHaveNum) {
        Book book = new Book();
        book.setSsid(ssid);
        book.setBookProtocol(protocol);
        // The unHaveNum count is stored through setCompleted before the book is inserted with the
        // given context.
        book.setCompleted(unHaveNum);
        insert(book, context);
    }

    public void updateBook(Context context, String ssid, String protocol,int unHaveNum) {
        update(context,ssid, protocol,unHaveNum);
    }
}
