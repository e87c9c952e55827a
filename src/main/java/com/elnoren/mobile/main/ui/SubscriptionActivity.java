/*
 * Hosts one SubscriptionParentFragment and lets it handle the back key before the activity does.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;

public class SubscriptionActivity extends LegacyFragmentActivity {
    private SubscriptionParentFragment parentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // After re-creation the FragmentManager has already restored the fragment, so it is looked
        // up in the container rather than added a second time.
        if (savedInstanceState != null) {
            parentFragment = (SubscriptionParentFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
            return;
        }
        parentFragment = new SubscriptionParentFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, parentFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // parentFragment is set on both paths of onCreate, so it is available here.
        if (parentFragment.consumesBack()) {
            parentFragment.onBackAction();
        } else {
            super.onBackPressed();
        }
    }
}
