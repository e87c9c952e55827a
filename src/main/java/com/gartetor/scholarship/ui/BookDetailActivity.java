package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartetor.document.SearchResultInfo;

/**
 * Details of one book found by dx number (WeiXinLoadingActivity passes the parsed
 * "searchResultInfo"). The KEY_ and EXTRA_ names are the keys callers put the book's ids under
 * before WeiXinLoadingActivity looks it up, so each id has one key whatever name the caller uses.
 */
public class BookDetailActivity extends Activity {

    public static final String EXTRA_D = "BookDetailActivity_d";
    public static final String KEY_ID = EXTRA_D;
    public static final String KEY_DESC = EXTRA_D;
    public static final String EXTRA_DX_NUMBER = "BookDetailActivity_dxNumber";
    public static final String KEY_DX_NUMBER = EXTRA_DX_NUMBER;
    public static final String KEY_LANGUAGE_CHINESE = "BookDetailActivity_lanuage_chinese";
    public static final String KEY_IS_CHINESE = KEY_LANGUAGE_CHINESE;
    public static final String EXTRA_IS_SEARCH = "BookDetailActivity_isSearch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchResultInfo info = (SearchResultInfo) getIntent().getSerializableExtra("searchResultInfo");
        TextView textView = new TextView(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
        if (info != null) {
            setTitle(info.getTitle());
            textView.setText(info.getTitle() + "\n作者：" + info.getAuthor() + "\n出版社：" + info.getPublisher()
                    + "\n出版日期：" + info.getYear() + "\nISBN：" + info.getIsbn() + "\n\n" + info.getIntroduce());
        }
    }
}
