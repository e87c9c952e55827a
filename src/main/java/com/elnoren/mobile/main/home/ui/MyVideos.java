package com.elnoren.mobile.main.home.ui;

import android.widget.LinearLayout;

/**
 * "My videos" home tile: the video subscriptions (resource type 3) in the collections table.
 */
public class MyVideos extends MyRss {

    @Override
    protected int[] getResourceTypes() {
        return new int[]{3};
    }

    @Override
    protected String getTitleText() {
        return "我的视频";
    }

    /** No market of videos to lead to. */
    @Override
    protected void addEntries(LinearLayout bar) {
    }
}
