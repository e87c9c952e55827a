/*
 * Knowledge search screen: it sets search type 1 and a custom hint on the shared SearchActivity,
 * and on submit opens the server's msearch.jsp page with the URL-encoded keyword in
 * WebAppCommonViewer, then closes itself.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.search.history2.SearchActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.util.NetworkUtils2;

public class FaxianSearchActivity extends SearchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class builds
        // the screen.
        searchType = 1;
        super.onCreate(savedInstanceState);
        keywordInput.setHint(R.string.knowledge_search);
    }

    @Override
    protected void onSearchSubmitted(String keyword) {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(String.format(ApiUrls.getServer() + "/msearch.jsp?sw=%s", NetworkUtils2.encodeUrl(keyword)));
        params.setTitle(getString(R.string.search_web));
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("animType", 2);
        startActivity(intent);
        // Finishing here means returning from the web page skips this search screen.
        finish();
    }

}
