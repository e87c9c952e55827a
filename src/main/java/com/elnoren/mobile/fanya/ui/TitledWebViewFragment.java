/*
 * Hosts the web viewer in its own titled layout, built through newInstance with the viewer params
 * as arguments. Back always finishes the host activity with RESULT_OK.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

public class TitledWebViewFragment extends WebAppViewerFragment {

    public static TitledWebViewFragment newInstance(WebViewerParams params) {
        TitledWebViewFragment fragment = new TitledWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    public TitledWebViewFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.titled_webview_fanya;
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed by closing the activity with an empty result intent, never by
        // navigating back within the web page.
        getActivity().setResult(Activity.RESULT_OK, new Intent());
        getActivity().finish();
        return true;
    }

}
