package com.elnoren.mobile.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

public class CommonFragmentActivity extends BaseActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_common_fragment);
        // The "args" bundle may be absent. It is passed unchanged to the fragment factory.
        Bundle args = getIntent().getBundleExtra("args");
        ContactsBaseFragment fragment = ContactsBaseFragment.newInstance(args);
        // Added on every creation, so a recreated activity gets another fragment on top of the one
        // the system restores.
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
    }
}
