/*
 * Adds only a factory to WebAppViewerFragment; the factory stores the given WebViewerParams in a
 * new arguments bundle under "webViewerParams" before the fragment is returned.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

/**
 * Web page of a course lesson, shown by FanYaLessonWebActivity.
 */
public class LessonWebFragment extends WebAppViewerFragment {

    public static LessonWebFragment newInstance(WebViewerParams params) {
        LessonWebFragment fragment = new LessonWebFragment();
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }
}
