/*
 * Hosts a JoinGroupFragment, created with null arguments, in flContainer of the shared
 * single-fragment layout.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;

public class JoinGroupActivity extends LegacyFragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        JoinGroupFragment fragment= JoinGroupFragment.newInstance(null);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer,fragment).commit();
    }
}
