package com.elnoren.mobile.main.home.ui;

import android.widget.LinearLayout;

import com.elnoren.mobile.contentcenter.newspaper.ui.ContentCenterNPTabActivity;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;

/**
 * "My newspapers" home tile: the newspaper subscriptions (resource type 2) in the collections table.
 */
public class MyNewspapers extends MyRss {

    @Override
    protected int[] getResourceTypes() {
        return new int[]{2};
    }

    @Override
    protected String getTitleText() {
        return "我的报纸";
    }

    /** The newspapers (all, by area, hot) and the newspaper market. */
    @Override
    protected void addEntries(LinearLayout bar) {
        addEntry(bar, "报纸", ContentCenterNPTabActivity.class);
        addEntry(bar, "报纸市场", NpSubscribeMarketActivity.class);
    }
}
