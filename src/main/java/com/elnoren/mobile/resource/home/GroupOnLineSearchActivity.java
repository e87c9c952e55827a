/*
 * Group search screen built on SearchBaseActivity. It sets search type 2 before the base onCreate
 * and then uses intent extras to switch the title bar and toolbar. It creates one
 * SearchGroupFragment on first request and forwards each keyword change to it. The right search
 * button is wired to performSearch but ends up hidden.
 */
package com.elnoren.mobile.resource.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.SearchBaseActivity;

public class GroupOnLineSearchActivity extends SearchBaseActivity {
    private SearchGroupFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class sets
        // itself up.
        searchType = 2;
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Both flags default to 0, and only the value 1 turns them on: showToolBar 1 shows the
            // title bar and any other value hides it. With no extras at all, visibility is left as
            // the base class set it.
            int showToolBar = extras.getInt("showToolBar", 0);
            int showSearchView = extras.getInt("showSearchView", 0);
            if (showToolBar == 1) {
                titleBar.setVisibility(View.VISIBLE);
            } else {
                titleBar.setVisibility(View.GONE);
            }
            TextView tvTitle = (TextView) titleBar.findViewById(R.id.tvTitle);
            // When the search view flag is 1, the toolbar is hidden and the title bar shows a
            // fixed title instead.
            if (showSearchView == 1) {
                toolbar.setVisibility(View.GONE);
                tvTitle.setText("小组广场");
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
        }

        rightButton.setText(getString(R.string.comment_serarch));
        rightButton.setTextColor(Color.parseColor("#999999"));
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected Fragment createResultFragment() {
        // Created only once; the keyword it starts with is the edit text's trimmed content at the
        // moment of that first call.
        if (searchFragment == null) {
            final Bundle args = new Bundle();
            args.putInt("from", 1);
            args.putString("keyword", keywordEdit.getText().toString().trim());
            searchFragment = SearchGroupFragment.newInstance(args);
        }
        return searchFragment;
    }

    @Override
    protected void onKeywordChanged(String keyword) {
        // Changes are dropped until the fragment exists and while it reports itself unavailable.
        if (searchFragment != null && !searchFragment.isUnavailable()) {
            searchFragment.search(keyword);
        }
    }
}
