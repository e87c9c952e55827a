/*
 * Shows the city list by placing a new CitiesFragment into the container layout each time the
 * activity is created; no arguments are passed to it.
 */
package com.elnoren.mobile.unit.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;

public class CitiesActivity extends LegacyFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        FragmentManager fm = getSupportFragmentManager();
        CitiesFragment f = new CitiesFragment();
        fm.beginTransaction().replace(R.id.container, f).commit();
    }

}
