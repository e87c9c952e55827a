/*
 * Shows one web page inside WebAppViewerFragment. The url extra from the launching intent becomes
 * the fragment's viewer params, and the fragment is added to the fragment1 container. Results the
 * fragment reports to its listener are handed straight back to the same fragment's returnResult.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

/**
 * 分段控制器——fragment内打开链接
 *
 */
public class SegmentControlActivity extends SwipeBackActivity {

    private String url;
    private WebAppViewerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_reader_rank);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        loadFragment();
    }

    private void loadFragment() {
        WebViewerParams viewerParams = new WebViewerParams();
        viewerParams.setUrl(url);
        // Uses the fixed client toolbar type 1 and a one-space title. A null url extra is passed
        // through unchanged.
        viewerParams.setUseClientTool(1);
        viewerParams.setTitle(" ");
        fragment = WebAppViewerFragment.newInstance(viewerParams);
        fragment.setFragmentListener(new WebAppViewerFragment.FragmentListener() {
            @Override
            public void fragmentCallBack(String resultId,String params) {
                // returnResult takes params first and resultId second, the reverse of the
                // callback's order.
                fragment.returnResult(params,resultId);
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fragment1, fragment).commit();
    }
}
