package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;

/**
 * 网页界面，子类在 initViews 里改动标题栏 headerView 和其上的按钮（如 btnDone）。
 * initViews 在页面 fragment 的视图建好之后调用。
 */
public class WebAppWebViewer extends WebAppViewerActivity {

    protected View headerView;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initViews();
    }

    protected void initViews() {
        headerView = findViewById(R.id.viewTitleBar);
    }
}
