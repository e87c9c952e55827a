package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.app.BaseFragment;

/**
 * Shows one fragment: the "class" extra names the Fragment class (public no-argument constructor)
 * and the "data" bundle extra becomes its arguments.
 */
public class ContainerFragmentActivity extends LegacyFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The fragment manager restores the fragment itself.
            return;
        }
        String className = getIntent().getStringExtra("class");
        try {
            Fragment fragment = (Fragment) Class.forName(className).newInstance();
            fragment.setArguments(getIntent().getBundleExtra("data"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment goes back inside itself first (my groups: up one folder), as MainTabActivity asks its tab.
        Fragment shown = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (!(shown instanceof BaseFragment) || !((BaseFragment) shown).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
