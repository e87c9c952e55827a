/*
 * Search screen that shows group results in a GroupListFragment, set up from launch extras that
 * decide which bars appear and whether the list gets a footer trigger.
 */
package com.elnoren.mobile.group.branch;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;

public class GroupSearchActivity extends BaseSearchActivity {

    private GroupListFragment fragment;
    private int footerTrigger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // sets itself up.
        searchType = 2;
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each flag defaults to 0 when missing: showSearchView 1 hides the toolbar, and
            // showToolBar 1 shows the title bar titled with dynamic_my_topic. Without any extras,
            // both bars keep their layout visibility.
            int showSearchView = bundle.getInt("showSearchView", 0);
            int showToolBar = bundle.getInt("showToolBar", 0);
            footerTrigger = bundle.getInt("showFooterTrigger", 0);
            if (showSearchView == 1) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
            TextView title = (TextView) titleBar.findViewById(R.id.tvTitle);
            if (showToolBar == 1) {
                titleBar.setVisibility(View.VISIBLE);
                title.setText(getString(R.string.dynamic_my_topic));
            } else {
                titleBar.setVisibility(View.GONE);
            }
        }

        searchButton.setText(getString(R.string.comment_serarch));
        searchButton.setTextColor(Color.parseColor("#999999"));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        // The button is styled and wired to performSearch, then hidden.
        searchButton.setVisibility(View.GONE);
    }

    @Override
    protected Fragment createResultFragment() {
        // Created once and reused, so the keyword and footer flag are read only on the first call;
        // later searches go through showSearchResult.
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            bundle.putInt("showFooterTrigger", footerTrigger);
            bundle.putString("keyword", getKeyword());
            fragment = GroupListFragment.newInstance(bundle);
        }
        return fragment;
    }

    @Override
    protected void showSearchResult(String keyword) {
        // Ignored until the fragment exists and while it is finishing.
        if (fragment != null && !fragment.isFinishing()) {
            fragment.search(keyword);
        }
    }
}
