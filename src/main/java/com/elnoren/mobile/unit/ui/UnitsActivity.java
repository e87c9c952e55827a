/*
 * Hosts one UnitsFragment and gives it the launching intent's extras as arguments, so the fragment
 * can read the "city" or "unit" it was opened for.
 */
package com.elnoren.mobile.unit.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;

public class UnitsActivity extends LegacyFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        FragmentManager fm = getSupportFragmentManager();
        UnitsFragment f = new UnitsFragment();
        f.setArguments(getIntent().getExtras());
        fm.beginTransaction().replace(R.id.container, f).commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including when a unit is picked and a result is set, so each
        // close runs the same exit animation.
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

}
