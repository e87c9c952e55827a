/*
 * Shows a notice body by placing a NoticeBodyFragment, built from the launching intent's extras,
 * into the common fragment container. On back, it passes the fragment's result intent to the
 * caller.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

/**
 * 通知正文
 *
 */
public class NoticeBodyActivity extends SwipeBackActivity {

    private NoticeBodyFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);

        Intent intent = getIntent();
        Bundle arguments = intent.getExtras();
        fragment = NoticeBodyFragment.newInstance(arguments);

        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.flContainer, fragment).
                commit();
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with the fragment's intent only when the fragment reports a result;
        // otherwise the activity finishes without setting one.
        if (fragment != null && fragment.hasResult()) {
            setResult(Activity.RESULT_OK, fragment.getResultIntent());
        }
        finish();
    }
}
