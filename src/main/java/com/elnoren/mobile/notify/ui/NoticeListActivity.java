/*
 * Hosts a NoticeListFragment in the fra_main container and hands it the launching intent's extras
 * as its arguments, so the options the caller put in the intent reach the fragment.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

/**
 * 通知列表
 *
 */
public class NoticeListActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notify_list);

        Fragment fragment = new NoticeListFragment();
        Bundle arguments = getIntent().getExtras();
        fragment.setArguments(arguments);

        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.fra_main, fragment).
                commit();
    }
}
