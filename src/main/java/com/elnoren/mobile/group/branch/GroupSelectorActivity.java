/*
 * Hosts a GroupSelectorFragment built from the intent extras and leaves Back entirely to it.
 */
package com.elnoren.mobile.group.branch;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class GroupSelectorActivity extends BaseActivity2 {

    private GroupSelectorFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Looking the fragment up first reuses the one restored after recreation instead of adding
        // a duplicate.
        fragment = (GroupSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (fragment == null) {
            fragment = GroupSelectorFragment.newInstance(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not close the activity by itself; the
        // outcome is left to the fragment.
        fragment.onBackPressed();
    }
}
