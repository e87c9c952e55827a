/*
 * Hosts a GroupListFragment in one container, passes it the launching intent's extras, and lets it
 * handle Back first.
 */
package com.elnoren.mobile.group.branch;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class GroupListActivity extends BaseActivity2 {

    private GroupListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up rather than added a second time.
        if (savedInstanceState != null) {
            listFragment = (GroupListFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
            return;
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            // A launch without extras still hands newInstance an empty bundle.
            extras = new Bundle();
        }
        listFragment = GroupListFragment.newInstance(extras);
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, listFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it has used the Back press; only otherwise does the
        // activity close.
        if (listFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
