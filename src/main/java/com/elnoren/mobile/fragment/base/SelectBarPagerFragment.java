/*
 * Adds a select bar to the tab pager that follows the pager's movement. Every scroll offset the
 * pager reports is passed to the bar as weights. A page selected while the pager is idle, as after
 * a tab tap, moves the bar straight to that page. The last scroll state is kept so that
 * onPageSelected can tell an idle selection from a swipe.
 */
package com.elnoren.mobile.fragment.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.GeneralSelectBar;

public abstract class SelectBarPagerFragment extends TabPagerFragment {
    private static final String TAG = "e";
    private int scrollState;

    protected GeneralSelectBar selectBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectBar = (GeneralSelectBar) view.findViewById(R.id.selectBar);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateSelectBar(getCurrentPosition(), 0);
    }

    @Override
    public void onPageSelected(int position) {
        // Checked before super.onPageSelected updates currentPosition, so the comparison is made
        // against the old page.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            if (getCurrentPosition() != position) {
                updateSelectBar(position, 0);
            }
        }
        super.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        updateSelectBar(position, positionOffset);
    }

    protected void updateSelectBar(int position, float positionOffset) {
        // The third argument is always 0 here; subclasses may override this to drive the bar
        // differently.
        selectBar.setWeights(position, positionOffset, 0);
    }
}
