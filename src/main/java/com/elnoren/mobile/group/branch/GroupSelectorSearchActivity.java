/*
 * Search screen for picking groups. A GroupSelectorFragment built from the intent extras shows the
 * results, and each keyword change is forwarded to it. The right button first switches the
 * fragment into search mode and, once selections change, shows how many groups are picked. Back
 * only takes the fragment out of search mode.
 */
package com.elnoren.mobile.group.branch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.SearchBaseActivity;
import com.elnoren.mobile.group.Group;

import java.util.List;

public class GroupSelectorSearchActivity extends SearchBaseActivity {

    private GroupSelectorFragment fragment;
    private int selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate so they are in place during the base class's setup.
        searchType = 2;
        setAutoSearch(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Missing extras or a missing key leave selectMode at 0, which keeps the right button
            // visible; a value of 1 hides it.
            selectMode = extras.getInt("selectMode");
        }
        rightButton.setText(getString(R.string.comment_serarch));
        rightButton.setTextColor(Color.parseColor("#999999"));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null && !fragment.isFinishing()) {
                    fragment.setSearchMode(true);
                }
            }
        });
        if (selectMode == 1) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Fragment createResultFragment() {
        if (fragment == null) {
            fragment = GroupSelectorFragment.newInstance(getIntent().getExtras());
            // When the selection changes, this listener takes over the right button and replaces
            // its search label. An empty selection disables and greys it; three selected groups,
            // for example, enable it in blue with the done label followed by "(3)".
            fragment.setOnGroupsChangedListener(new GroupSelectorFragment.OnGroupsChangedListener() {
                @Override
                public void onGroupsChanged(List<Group> selectedGroups) {
                    if (selectedGroups.isEmpty()) {
                        rightButton.setEnabled(false);
                        rightButton.setText(getString(R.string.comment_done));
                        rightButton.setTextColor(Color.parseColor("#999999"));
                    } else {
                        rightButton.setEnabled(true);
                        rightButton.setText(getString(R.string.comment_done) + "(" + selectedGroups.size() + ")");
                        rightButton.setTextColor(Color.parseColor("#0099FF"));
                    }
                }
            });
        }
        return fragment;
    }

    @Override
    protected void onKeywordChanged(String keyword) {
        // Skipped before the fragment exists or while it is finishing.
        if (fragment != null && !fragment.isFinishing()) {
            fragment.search(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes this screen from here; it only
        // turns the fragment's search mode off.
        if (fragment != null && !fragment.isFinishing()) {
            fragment.setSearchMode(false);
        }
    }
}
