/*
 * Hosts one contacts fragment. The activity inflates a container layout, builds a
 * ContactsBaseFragment from the bundle passed in the "args" intent extra, and adds that fragment
 * to the container.
 */
package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class CommonFragmentActivity extends BaseActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_common_fragment);
        Bundle args = getIntent().getBundleExtra("args");
        // The fragment is built on every creation, even when savedInstanceState is non-null and it
        // is then never added.
        ContactsBaseFragment fragment = ContactsBaseFragment.newInstance(args);
        // Added only on first creation; a recreated activity keeps the fragment
        // the system restores.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        }
    }
}
