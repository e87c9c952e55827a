package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * 网页应用界面：从 "webViewerParams"（或只给出的 "url"、"useClientTool"）读取参数，页面本身在 WebAppViewerFragment 里。
 * 子类通过 createFragment 换用自己的页面 fragment。
 */
public class WebAppViewerActivity extends SwipeBackActivity {

    protected WebViewerParams viewerParams;
    protected WebAppViewerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader_rank);
        viewerParams = getIntent().getParcelableExtra("webViewerParams");
        if (viewerParams == null) {
            // Some openers (the course attachment picker) give only "url" and "useClientTool".
            viewerParams = new WebViewerParams();
            viewerParams.setUrl(getIntent().getStringExtra("url"));
            viewerParams.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
        }
        if (!viewerParams.isCanLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (savedInstanceState == null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment1, fragment).commit();
        } else {
            fragment = (WebAppViewerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1);
        }
    }

    protected WebAppViewerFragment createFragment() {
        return WebAppViewerFragment.newInstance(viewerParams);
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Protocol executors start their screens from the activity; their results go back to the
     * page's fragment, which hands each to the executor that asked for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
