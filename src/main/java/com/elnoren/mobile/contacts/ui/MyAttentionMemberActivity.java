package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

/**
 * Hosts BaseContactPersonFragment (the follow list), passing it all intent extras as its arguments.
 */
public class MyAttentionMemberActivity extends BaseActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局
        setContentView(R.layout.activity_add_notify_member);
        Bundle bundle = getIntent().getExtras();
        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseContactPersonFragment fragment = new BaseContactPersonFragment();
        fragment.setArguments(bundle);
        // Added only on first creation; after recreation the restored fragment is kept in the
        // container.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.ll_parent, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
