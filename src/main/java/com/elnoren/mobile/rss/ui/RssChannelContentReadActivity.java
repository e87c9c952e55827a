package com.elnoren.mobile.rss.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.document.RssFavoriteInfo;
import com.elnoren.mobile.rss.RssFavoriteTask;
import com.elnoren.mobile.rss.RssInfoConverter;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.rss.dao.RssFavoriteDao;
import com.elnoren.mobile.rss.dao.RssPrefs;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.gartetor.task.TaskCallback2;
import com.gartetor.util.StringUtils3;

/**
 * Reads one article. Extras: "id" of the news item, "favorite" (the article is taken from the
 * user's favorites) and "position" (1-based place in the list it was opened from); an item that
 * is not a favorite comes with its "title" and "link". The stored article text is shown; without
 * one, its link is opened. The right button keeps the article in the user's favorites (收藏) or
 * takes it out again (取消收藏).
 */
public class RssChannelContentReadActivity extends SwipeBackActivity {

    private RssFavoriteDao favoriteDao;
    private RssNewsDetailInfo detail;
    private boolean kept;
    private Button favoriteButton;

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
        String uid = LoginSession.getInstance(this).getUser().getId();
        favoriteDao = RssFavoriteDao.getInstance(getApplicationContext(), uid);
        if (getIntent().getBooleanExtra("favorite", false)) {
            RssFavoriteInfo favorite = favoriteDao.findByNewsId(id);
            if (favorite != null) {
                detail = RssInfoConverter.favoriteToNewsDetailInfo(favorite);
            }
        }
        if (detail == null) {
            // An item opened from a channel list: its page is shown.
            detail = new RssNewsDetailInfo();
            detail.setId(id);
            detail.setTitle(getIntent().getStringExtra("title"));
            detail.setLink(getIntent().getStringExtra("link"));
        }
        titleView.setText(detail.getTitle());
        if (!StringUtils3.isEmpty(detail.getArticle())) {
            webView.loadDataWithBaseURL(detail.getLink(), detail.getArticle(), "text/html", "utf-8", null);
        } else if (!StringUtils3.isEmpty(detail.getLink())) {
            webView.loadUrl(detail.getLink());
        }
        kept = favoriteDao.exists(id);
        favoriteButton = (Button) findViewById(R.id.btnRight);
        favoriteButton.setText(kept ? R.string.rss_favorite_remove : R.string.rss_favorite_add);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
    }

    /** Stores or removes the article as ScholarshipBridge.addFavorite and removeFavorite do. */
    private void toggleFavorite() {
        RssFavoriteTask task = new RssFavoriteTask(favoriteDao, !kept);
        task.setCallback(new TaskCallback2() {

            @Override
            public void onPostExecute(Object result) {
                if ((Boolean) result) {
                    RssPrefs.setFavoriteVersion(getApplicationContext(), System.currentTimeMillis());
                    kept = !kept;
                    favoriteButton.setText(kept ? R.string.rss_favorite_remove : R.string.rss_favorite_add);
                }
            }

        });
        task.execute(new RssFavoriteInfo[]{RssInfoConverter.newsDetailToFavoriteInfo(detail)});
    }
}
