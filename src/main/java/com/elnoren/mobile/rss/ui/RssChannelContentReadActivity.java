package com.elnoren.mobile.rss.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.document.RssFavoriteInfo;
import com.elnoren.mobile.rss.RssInfoConverter;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.rss.dao.RssFavoriteDao;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.gartetor.util.StringUtils3;

/**
 * Reads one article. Extras: "id" of the news item, "favorite" (the article is taken from the
 * user's favorites) and "position" (1-based place in the list it was opened from); an item that
 * is not a favorite comes with its "title" and "link". The stored article text is shown; without
 * one, its link is opened.
 */
public class RssChannelContentReadActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_content_read);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());

        String id = getIntent().getStringExtra("id");
        RssNewsDetailInfo detail = null;
        if (getIntent().getBooleanExtra("favorite", false)) {
            String uid = LoginSession.getInstance(this).getUser().getId();
            RssFavoriteInfo favorite = RssFavoriteDao.getInstance(getApplicationContext(), uid).findByNewsId(id);
            if (favorite != null) {
                detail = RssInfoConverter.favoriteToNewsDetailInfo(favorite);
            }
        }
        if (detail == null) {
            // An item opened from a channel list: its page is shown.
            titleView.setText(getIntent().getStringExtra("title"));
            String link = getIntent().getStringExtra("link");
            if (!StringUtils3.isEmpty(link)) {
                webView.loadUrl(link);
            }
            return;
        }
        titleView.setText(detail.getTitle());
        if (!StringUtils3.isEmpty(detail.getArticle())) {
            webView.loadDataWithBaseURL(detail.getLink(), detail.getArticle(), "text/html", "utf-8", null);
        } else if (!StringUtils3.isEmpty(detail.getLink())) {
            webView.loadUrl(detail.getLink());
        }
    }
}
