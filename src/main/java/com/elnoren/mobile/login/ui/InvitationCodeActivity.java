package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

/**
 * Hosts InvitationCodeFragment (entering an invitation code), passing the launching intent's
 * extras (fromWhere, accountType, mustBindHome) to it as its arguments. The fragment starts its
 * follow-up screens from this activity, so their results are handed on to it.
 */
public class InvitationCodeActivity extends BaseActivity2 {

    private InvitationCodeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState != null) {
            // The fragment manager restores the fragment itself.
            fragment = (InvitationCodeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            return;
        }
        fragment = new InvitationCodeFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
