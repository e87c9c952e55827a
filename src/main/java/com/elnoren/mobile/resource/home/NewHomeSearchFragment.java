package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

/**
 * Results of the home search (NewHomeSearchActivity): the server's home search page for the
 * keyword, the page HomeSearchActivity opens, shown in place under the search field.
 */
public class NewHomeSearchFragment extends Fragment {

    private WebView webView;
    private String pendingKeyword;

    public static NewHomeSearchFragment newInstance(Bundle args) {
        NewHomeSearchFragment fragment = new NewHomeSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (pendingKeyword != null) {
            search(pendingKeyword);
        }
        return webView;
    }

    /**
     * True while the fragment cannot show results: not attached, or its screen is closing.
     */
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    public void search(String keyword) {
        if (webView == null) {
            pendingKeyword = keyword;
            return;
        }
        pendingKeyword = null;
        if (StringUtils3.isEmpty(keyword)) {
            webView.loadUrl("about:blank");
            return;
        }
        webView.loadUrl(ApiUrls.getHomeSearchUrl(NetworkUtils2.encode(keyword)));
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
