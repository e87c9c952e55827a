/*
 * Parses a book from the page's data, turns its protocol string into a download url and saves it
 * to the book store without opening it.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;
import com.elnoren.document.Book;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.WebAppJsonParser;
import com.gartetor.ui.WebClient;

/**
 * 下载页面给出的书（与 CLIENT_READ_BOOK 同样的参数），下载完不打开。
 */
@ApiInfo(name = "CLIENT_DOWNLOAD_BOOK")
public class DownloadBookExecutor extends ProtocalBaseExecutor {

    public DownloadBookExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        Book book = WebAppJsonParser.parseBook(data);
        // bookType indexes Book.exts, so values outside 0 to exts.length-1 are rejected, as is a
        // missing protocol.
        if (book == null || book.bookType < 0 || book.bookType >= Book.exts.length || TextUtils.isEmpty(book.bookProtocol)) {
            return;
        }
        book.pdzUrl = resolveProtocol(book.bookProtocol);
        bookStore.save(book);
    }
}
