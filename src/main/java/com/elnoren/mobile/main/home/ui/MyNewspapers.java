package com.elnoren.mobile.main.home.ui;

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
}
