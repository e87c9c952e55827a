package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.android.common.BaseActivity;

/**
 * Opens a red packet (extra "redPacketId"): shows {@link RedPacketOpenFragment} with the
 * intent's extras as its arguments.
 */
public class OpenRedPacketActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            RedPacketOpenFragment fragment = new RedPacketOpenFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
