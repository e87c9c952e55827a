package com.elnoren.mobile.login.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

/**
 * Checks that the user owns an account of the unit an invitation code belongs to: hosts
 * VerifyInvitationFragment with the launching intent's extras (accountType, unitInfo,
 * inviteCode, fromWhere) as its arguments; the fragment sets the result and finishes.
 */
public class ValidInvitationCodeActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        VerifyInvitationFragment fragment = new VerifyInvitationFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
}
