/*
 * Shows one list fragment chosen by the "type" intent extra: the homework list for
 * HomeworkListFragment.TYPE_HOMEWORK, and the notice list otherwise.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.notify.ui.NoticeListFragment;

public class HomeworkListActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_list);
        Intent intent = getIntent();
        Fragment fragment = null;
        String type = intent.getStringExtra("type");
        // Calling equals on the constant means a missing extra simply gives false, so a null or
        // unknown type shows the notice list.
        if (HomeworkListFragment.TYPE_HOMEWORK.equals(type)) {
            fragment = new HomeworkListFragment();
        } else {
            fragment = new NoticeListFragment();
        }
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fra_main, fragment).commit();
    }
}
