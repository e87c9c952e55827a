/*
 * Opens a GroupMessageFragment in the shared fragment layout and passes the launching intent's
 * "args" bundle straight to it. Using replace keeps a single fragment in the container.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

/** 小组消息界面 */
public class GroupMessageActivity extends GroupBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_fragment);

        Bundle bundle = getIntent().getBundleExtra("args");
        GroupMessageFragment fragment = GroupMessageFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }
}
