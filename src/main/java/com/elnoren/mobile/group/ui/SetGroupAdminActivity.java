/*
 * Hosts SetAdminFragment in fl_container and passes the "args" bundle extra through unchanged as
 * its arguments; the commit allows state loss, so it goes through even after state has been saved.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;

public class SetGroupAdminActivity extends LegacyFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        Intent data = getIntent();
        Bundle args = data.getBundleExtra("args");

        SetAdminFragment fragment = new SetAdminFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();

    }
}
