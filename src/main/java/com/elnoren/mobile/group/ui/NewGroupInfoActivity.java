/*
 * Hosts a GroupInfoFragment built from the intent's "data" bundle, committed with state loss
 * allowed, and forwards back presses to it.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

public class NewGroupInfoActivity extends SwipeBackActivity {

    private Fragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Bundle args = getIntent().getBundleExtra("data");
        contentFragment = GroupInfoFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer,contentFragment).commitAllowingStateLoss();

    }
    @Override
    public void onBackPressed() {
        // The base back handling runs first, and the fragment's onBackPressed is called after it.
        super.onBackPressed();
        if (contentFragment !=null && contentFragment instanceof GroupInfoFragment) {
            ((GroupInfoFragment) contentFragment).onBackPressed();
        }
    }
}
