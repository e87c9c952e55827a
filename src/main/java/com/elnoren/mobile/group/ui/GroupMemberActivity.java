/*
 * Shows the group member list in a MemberListFragment and lets that fragment act on back before
 * the activity handles it.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;

/**
 * 小组成员
 * 列表
 */
public class GroupMemberActivity extends LegacyFragmentActivity {
    MemberListFragment memberFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_container);

        // Reusing a fragment the manager already restored avoids adding a second copy after
        // recreation. The intent's "args" are only applied to a newly created fragment.
        memberFragment = (MemberListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (memberFragment == null) {
            Bundle args = getIntent().getBundleExtra("args");
            memberFragment = new MemberListFragment();
            memberFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container,memberFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
         memberFragment.onBackPressed();
        super.onBackPressed();
    }
}
