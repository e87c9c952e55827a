/*
 * Hosts a CloudFileListFragment in a container and lets it decide back presses and swipe-back
 * before the activity does.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

public class CloudFileListActivity extends SwipeBackActivity {

    private CloudFileListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of being added again. The field must still be set because canSwipeBack and
        // onBackPressed dereference it.
        if (savedInstanceState != null) {
            fragment = (CloudFileListFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
            return;
        }

        Intent intent = getIntent();
        // The "args" bundle extra is passed straight to newInstance.
        Bundle args = intent.getBundleExtra("args");
        fragment = CloudFileListFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
    }

    @Override
    public boolean canSwipeBack() {
        // Swipe-back is allowed exactly when the fragment's canGoBack returns true.
        return fragment.canGoBack();
    }

    @Override
    public void onBackPressed() {
        // When the fragment returns true it has consumed the press; otherwise the default back
        // handling runs.
        if (fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
