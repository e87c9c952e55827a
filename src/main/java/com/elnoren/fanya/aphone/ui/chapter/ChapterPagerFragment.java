package com.elnoren.fanya.aphone.ui.chapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.AttributeSet;

import com.android.common.widget.FragmentPagerHost;
import com.android.common.widget.FragmentPagerWidget;
import com.elnoren.mobile.app.HostedFragment;

public class ChapterPagerFragment extends HostedFragment {

    protected FragmentPagerHost pagerHost;

    /**
     * Only one of the tag or the index is pending at a time; each setter clears the other.
     */
    private String pendingPagerTag = null;
    private int pendingPagerIndex = -1;

    public static ChapterPagerFragment newInstance() {
        ChapterPagerFragment fragment = new ChapterPagerFragment();
        return fragment;
    }

    public void setPendingPagerTag(String pendingPagerTag) {
        this.pendingPagerTag = pendingPagerTag;
        this.pendingPagerIndex = -1;
    }

    public void setPendingPagerIndex(int pendingPagerIndex) {
        this.pendingPagerTag = null;
        this.pendingPagerIndex = pendingPagerIndex;
    }

    public FragmentPagerHost getPagerHost() {
        return pagerHost;
    }

    public FragmentPagerWidget getPagerWidget() {
        return pagerHost.getPagerWidget();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save current pager
        String currentPagerTag = pagerHost.getCurrentPagerTag();
        if (currentPagerTag != null)
            outState.putString("currentPager", currentPagerTag);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // A saved tab tag takes priority; the pending tag or index is used only if no page was
        // selected from it.
        String currentPagerTag = savedInstanceState.getString("currentPager");
        if (currentPagerTag != null)
            pagerHost.setCurrentPagerByTag(currentPagerTag);
        if (pagerHost.getCurrentPager() < 0) {
            if (pendingPagerTag != null)
                pagerHost.setCurrentPagerByTag(pendingPagerTag);
            else if (pendingPagerIndex >= 0)
                pagerHost.setCurrentPager(pendingPagerIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to the first page if nothing chose one before the fragment became visible.
        if (pagerHost.getCurrentPager() == -1)
            pagerHost.setCurrentPager(0);
    }

}
