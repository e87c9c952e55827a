/*
 * Hosts one group-info fragment built from the launching intent's "args" bundle. When the user
 * presses back, it hands the fragment's current group back to the caller as the activity result.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

public class GroupInfoActivity extends SwipeBackActivity {

    private GroupInfoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        Bundle args = getIntent().getBundleExtra("args");
        fragment = GroupInfoFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            // The caller reads the group from the "data" bundle extra under "group". Back never
            // calls the superclass handler and always ends with finish().
            data.putParcelable("group", fragment.getGroup());
            intent.putExtra("data", data);

            setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }
}
