package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartetor.bookstore.document.BookInfo;

/**
 * Details of one OPDS book (extra "bookInfo"): title, author, category, issue date, summary and
 * the address it is downloaded from.
 */
public class OpdsBookDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookInfo book = (BookInfo) getIntent().getSerializableExtra("bookInfo");
        TextView textView = new TextView(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
        if (book != null) {
            setTitle(book.getTitle());
            textView.setText(book.getTitle() + "\n作者：" + text(book.getAuthor()) + "\n分类：" + text(book.getCategory())
                    + "\n出版日期：" + text(book.getIssued()) + "\n\n" + text(book.getSummary()) + "\n\n" + book.getBookPath());
        }
    }

    /** A detail the book has not (a catalog entry gives its title and address only) shows as blank. */
    private static String text(String detail) {
        return detail == null ? "" : detail;
    }
}
