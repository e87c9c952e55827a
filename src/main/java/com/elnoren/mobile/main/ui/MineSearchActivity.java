/*
 * Search screen for the user's own content: instant search is turned off before the base class
 * sets up, and each keyword is forwarded to a cached MineSearchFragment created with "from" set to
 * 1.
 */
package com.elnoren.mobile.main.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;

public class MineSearchActivity extends BaseSearchActivity {

    private MineSearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class reads the non-instant mode during its setup.
        setInstantSearch(false);
        super.onCreate(savedInstanceState);
        searchButton.setText(getString(R.string.comment_serarch));
        searchButton.setTextColor(Color.parseColor("#999999"));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        // The button gets a label and click handler but is then hidden, so searches start from the
        // base class's own triggers.
        searchButton.setVisibility(View.GONE);
    }

    @Override
    protected Fragment createFragment() {
        // The fragment is built once and reused, which lets onSearch reach the same instance.
        if (searchFragment == null) {
            Bundle args = new Bundle();
            args.putInt("from", 1);
            searchFragment = MineSearchFragment.newInstance(args);
        }
        return searchFragment;
    }

    @Override
    protected void onSearch(String keyWord) {
        if (searchFragment != null && !searchFragment.isFinishing()) {
            searchFragment.search(keyWord);
        }
    }

}
