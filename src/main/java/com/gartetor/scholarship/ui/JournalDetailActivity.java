package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartetor.scholarship.ScholarshipUrls;

/**
 * Details of one journal article, shown from the journal detail page for its dx number and d
 * (ScholarshipUrls.journalDetailUrl). KEY_TYPE and JOURNALEXTRAINFO name the same extra: the kind
 * of entry that opened the screen.
 */
public class JournalDetailActivity extends Activity {

    public static final String KEY_ID = "JournalDetailActivity_d";
    public static final String KEY_DESC = KEY_ID;
    public static final String KEY_DX_NUMBER = "JournalDetailActivity_dxNumber";
    public static final String KEY_TYPE = "JournalDetailActivity_type";
    public static final String JOURNALEXTRAINFO = KEY_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            webView.loadUrl(String.format(ScholarshipUrls.journalDetailUrl,
                    extras.getCharSequence(KEY_DX_NUMBER), extras.getCharSequence(KEY_ID)));
        }
    }
}
