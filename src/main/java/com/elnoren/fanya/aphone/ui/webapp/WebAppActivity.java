/*
 * Opens the page given by the url extra in a WebView, under the title given by the title extra.
 * Loading, link handling and image upload work the same way as on the statistics screen. When the
 * title is the course info text, a button appears that opens another instance of this activity on
 * a customer service page. With a workId extra, back returns RESULT_OK with that id and closes the
 * screen; without one, back first steps through the WebView's page history.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.VersionUtil;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.common.AppConstants;
import com.elnoren.fanya.common.FeatureFlags;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 通用网页应用页面
 *
 */
public class WebAppActivity extends BaseActivity2 implements LoadingView.OnRetryListener {
    protected LoadingView $Loading;

    private Context context;

    private ValueCallback<Uri> uploadCallback;

    private WebView webView;

    private String mUrl;

    /**
     * Set only from the workId extra; when it is not empty, back ends the screen with a result
     * instead of navigating.
     */
    private String workId;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webapp);
        context = this;

        webView = (WebView) findViewById(R.id.wv_ccs);
        $Loading = (LoadingView) findViewById(R.id.loading_view);
        TextView titleView = (TextView) findViewById(R.id.title);

        $Loading.setOnRetryListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setUserAgentString(AppConstants.defaultTag + VersionUtil.getAppVersionName(this));

        webView.setWebViewClient(new WebViewClient() {
            // Every link stays in this WebView and becomes mUrl, so retry reloads the page last
            // navigated to.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                mUrl = url;
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mUrl = url;
                $Loading.loadBegin();
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                $Loading.loadEnd(true, null);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            // Each overload stores the page's callback and opens an image picker under request
            // code 1; acceptType and capture are not used.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadCallback = valueCallback;
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), 1);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                uploadCallback = valueCallback;
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), 1);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadCallback = valueCallback;
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), 1);
            }
        });

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // The service button appears only when the title exactly equals the course info text.
        if (!"作业".equals(title)) {
            if ("课程信息".equals(title)) {
                Button btnCourseService = (Button) findViewById(R.id.btn_course_service);
                btnCourseService.setVisibility(View.VISIBLE);
                btnCourseService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebAppActivity.class);
                        intent.putExtra("title", getString(R.string.contact_customer_service));
                        // FeatureFlags.IsWebLogin chooses which of two service page addresses the
                        // new screen loads.
                        intent.putExtra("url", FeatureFlags.IsWebLogin
                                ? "http://www2.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID&style=1"
                                : "http://www15.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID_2");
                        startActivity(intent);
                    }
                });
            }
        }
        titleView.setText(title);
        // A missing url extra leaves mUrl null, and retry then skips reloading.
        mUrl = intent.getStringExtra("url");
        workId = intent.getStringExtra("workId");
        webView.loadUrl(mUrl);
    }

    @Override
    public void retry() {
        if (!TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(mUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // With a workId, the result carries that id back to the caller and the activity finishes
        // without stepping through page history.
        if (!TextUtils.isEmpty(workId)) {
            Intent i = new Intent();
            i.putExtra("workId", workId);
            setResult(RESULT_OK, i);
            finish();
            webView.destroy();
        } else {
            // Otherwise back moves to the previous page first and closes the activity only when
            // there is no earlier page.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result with any other request code, or one with no pending callback, is ignored.
        if (requestCode == 1) {
            if (null == uploadCallback) {
                return;
            }
            // A cancelled pick or a missing intent answers the page with null. Clearing the
            // callback afterwards means each chooser gets exactly one answer.
            Uri result = (intent == null || resultCode != RESULT_OK)
                    ? null
                    : intent.getData();
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        }
    }
}
