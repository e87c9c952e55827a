/*
 * Home search screen built on BaseSearchActivity. It asks for the soft keyboard and sets search
 * type 2 before the base onCreate, hides the right search button and enables the edit text. It
 * creates one NewHomeSearchFragment on first request and forwards each keyword change to it. The
 * keyboard is hidden on back.
 */
package com.elnoren.mobile.resource.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.gartetor.util.ActivityUtils;

public class NewHomeSearchActivity extends BaseSearchActivity {

    private NewHomeSearchFragment searchFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Both settings are made before super.onCreate so the base class already has them while it
        // initializes.
        setShowSoftInput(true);
        searchType = 2;
        super.onCreate(savedInstanceState);
        rightButton.setText(getString(R.string.comment_serarch));
        rightButton.setTextColor(Color.parseColor("#999999"));
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        rightButton.setVisibility(View.GONE);
        searchEditText.setEnabled(true);
    }

    @Override
    protected Fragment createResultFragment() {
        if (searchFragment == null) {
            final Bundle args = new Bundle();
            args.putInt("from", 1);
            // Created once with "from" set to 1; later calls return the same fragment.
            searchFragment = NewHomeSearchFragment.newInstance(args);
        }
        return searchFragment;
    }

    @Override
    protected void onKeywordChanged(String keyword) {
        // Changes are dropped before the fragment exists and once it reports that it is finishing.
        if (searchFragment != null && !searchFragment.isFinishing()) {
            searchFragment.search(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the base back handling runs.
        ActivityUtils.hideSoftInput(this, rightButton);
        super.onBackPressed();
    }
}
