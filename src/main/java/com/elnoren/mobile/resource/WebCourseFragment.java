package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

/**
 * The "my courses" page of ResCourseActivity: the user's course list as a web page. Arguments:
 * "toolBar" (the tool bar type of the page) and "mode" (the list mode the page is asked for).
 */
public class WebCourseFragment extends WebAppViewerFragment {

    public static WebCourseFragment newInstance() {
        return new WebCourseFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        int mode = args != null ? args.getInt("mode") : 0;
        if (args != null) {
            webViewerParams.setToolbarType(args.getInt("toolBar"));
        }
        String puid = LoginSession.getInstance(getActivity().getApplicationContext()).getUser().getPuid();
        webViewerParams.setUrl(ApiUrls.getServer() + "/apps/course/mine?puid=" + puid + "&mode=" + mode);
    }

    /**
     * True when the page has history to go back to, so the screen's back key stays in the page.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }
}
