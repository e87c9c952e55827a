package com.elnoren.mobile.login.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.core.LegacyFragmentActivity;

/**
 * Checks that the user owns an account of the unit an invitation code belongs to: hosts
 * VerifyInvitationFragment with the launching intent's extras (accountType, unitInfo,
 * inviteCode, fromWhere) as its arguments; the fragment sets the result and finishes. The
 * fragment is a LegacyFragment, so the host is a LegacyFragmentActivity (a RoboGuice context).
 */
public class ValidInvitationCodeActivity extends LegacyFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState != null) {
            // The fragment manager restores the fragment itself.
            return;
        }
        VerifyInvitationFragment fragment = new VerifyInvitationFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
}
