package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.elnoren.fanya.aphone.ui.chapter.CardWebJsBridge;
import com.elnoren.fanya.common.config.ApiUrls;
import com.elnoren.fanya.common.model.Card;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one chapter card: either its html content (loadContent) or the card page of the platform
 * (setViewMode). The page's "play" and "doWork" calls go to a CardWebJsBridge, which opens the
 * video, document or work.
 */
public class CardWebView extends WebView {

    /**
     * onload(true) when a page starts loading, onload(false) when it has finished.
     */
    public interface LoadingListener {
        void onload(boolean enabled);
    }

    private final CardWebJsBridge jsBridge;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoadingListener loadingListener;
    private Card card;
    private String control;
    private String comeFrom;

    public CardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        jsBridge = new CardWebJsBridge(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new CardJsInterface(), "androidcard");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingListener != null) {
                    loadingListener.onload(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingListener != null) {
                    loadingListener.onload(false);
                }
            }
        });
    }

    public void setKnowledgeId(String knowledgeId) {
        jsBridge.knowledgeId = knowledgeId;
    }

    public void setClazzId(String clazzId) {
        jsBridge.clazzId = clazzId;
    }

    public void setCourseId(String courseId) {
        jsBridge.courseId = courseId;
    }

    public void setCard(Card card) {
        this.card = card;
        jsBridge.title = card.title;
        jsBridge.defaultTitle = card.knowledgeTitile;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Shows html with relative addresses resolved against baseUrl.
     */
    public void loadContent(String html, String baseUrl, String historyUrl) {
        loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", historyUrl);
    }

    /**
     * Loads the platform's page of the card set by setCard, shown in viewMode.
     */
    public void setViewMode(int viewMode) {
        String url = String.format(ApiUrls.getCardUrl(), jsBridge.clazzId, jsBridge.courseId, jsBridge.knowledgeId,
                card.cardIndex, viewMode, control == null ? "" : control);
        loadUrl(url);
    }

    /**
     * Called by the page's script off the main thread; the calls are handed on on the main thread.
     */
    private class CardJsInterface {

        @JavascriptInterface
        public void play(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    jsBridge.play(json, CardWebView.this, comeFrom);
                }
            });
        }

        @JavascriptInterface
        public void doWork(final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        jsBridge.doWork(new JSONObject(json), CardWebView.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
