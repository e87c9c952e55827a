/*
 * Hosts a single FolderShelfParentFragment in flContainer and hands back presses to it whenever it
 * reports that it can consume them.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;

public class FolderShelfParentActivity extends LegacyFragmentActivity {

    private FolderShelfParentFragment shelfFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        // On recreation the FragmentManager has already restored the fragment; adding a new one
        // here would place a second copy in the container.
        if (savedInstanceState != null) {
            shelfFragment = (FolderShelfParentFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
            return;
        }
        shelfFragment = new FolderShelfParentFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, shelfFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (shelfFragment.consumesBack()) {
            shelfFragment.onBackAction();
        } else {
            super.onBackPressed();
        }
    }
}
